/*
 * 替身(stand-in)：框架 com.ai.ipu.server.connect.config.NettyServerConfig 的替代。
 * 各值取自系统属性(-Dname=value)，未设置时用默认值。
 */
package com.ai.ipu.server.connect.config;

public class NettyServerConfig {

	public static int getSoBacklog() {
		return Integer.getInteger("netty.so.backlog", 128);
	}

	public static boolean getSoReuseaddr() {
		return Boolean.parseBoolean(System.getProperty("netty.so.reuseaddr", "true"));
	}

	public static boolean getSoKeepalive() {
		return Boolean.parseBoolean(System.getProperty("netty.so.keepalive", "true"));
	}

	/**
	 * 读空闲超时，单位秒
	 */
	public static int getChannelIdleTimeout() {
		return Integer.getInteger("netty.channel.idle.timeout", 300);
	}
}
