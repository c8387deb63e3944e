/*
 * 替身(stand-in)：框架 com.ai.ipu.basic.reflect.ReflectUtil 的替代。
 */
package com.ai.ipu.basic.reflect;

public class ReflectUtil {

	/**
	 * 按类名创建新实例
	 */
	public static Object newInstance(String className) throws Exception {
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
