/*
 * Keeps one shared processor per class name: the first request for a name creates it by
 * reflection, and later calls from any thread get that same instance.
 */
package com.ai.ipu.jt808.server.processer;

import com.ai.ipu.basic.reflect.ReflectUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * jT808加载管理类
 */
public class Jt808ProcesserManager {
    private static Map<String, IJt808Processer> instances = new ConcurrentHashMap<String, IJt808Processer>();

    public static IJt808Processer createJt808Processer(String className) throws Exception {
        IJt808Processer processer = instances.get(className);

        if (processer == null) {
            synchronized (instances) {
                // The map is read again under the lock, so two threads that both missed the first
                // lookup build only one instance.
                processer = instances.get(className);
                if (processer == null) {
                    processer = (IJt808Processer) ReflectUtil.newInstance(className);
                    instances.put(className, processer);
                }
            }
        }
        return processer;
    }
}
