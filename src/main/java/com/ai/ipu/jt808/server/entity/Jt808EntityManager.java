/*
 * Keeps one process-wide, thread-safe map from terminal ID to Netty Channel, so a channel can be
 * looked up by terminal ID when writing to it. The handler removes an entry when its channel goes
 * inactive, and print logs the current entries.
 */
package com.ai.ipu.jt808.server.entity;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

import io.netty.channel.Channel;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 保存channel到内存
 */
public class Jt808EntityManager {

    static final ILogger log = IpuLoggerFactory.createLogger(Jt808EntityManager.class);
    /**
     * Presized for one million entries, with load factor 0.9 and concurrency level 256.
     */
    private final static ConcurrentMap<String,Channel> channelEntitysMap = new ConcurrentHashMap<>(1000000, 0.9F, 256);

    /**
     * 根据终端标识获取channel,发送给客户端时使用
     *
     * @param terminalId
     * @return
     */
    public static Channel takeChannel(String terminalId) {
        return channelEntitysMap.get(terminalId);
    }

    /**
     * 保存终端标识和对应的Channel
     */
    public static void saveChannel(String terminalId, Channel channel) {
        // A later save for the same ID replaces the earlier channel.
        channelEntitysMap.put(terminalId, channel);
    }

    /**
     * 删除终端标识和对应的Channel
     */
    public static void removeChannel(String terminalId) {
        if (channelEntitysMap.size() > 0) {
            // ConcurrentHashMap rejects null keys, so a null terminal ID throws here once the map
            // is non-empty.
            channelEntitysMap.remove(terminalId);
        }
    }

    public static ConcurrentMap<String, Channel> getChannels() {
        // Returns the live map itself, so changes made through it affect the registry.
        return channelEntitysMap;
	}

    public static void print() {
        log.debug("Jt808EntityManager  size." + channelEntitysMap.size());
        Iterator<String> it = channelEntitysMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            log.debug("Jt808EntityManager key:" + key + "   value:" + takeChannel(key));
        }
    }

}
