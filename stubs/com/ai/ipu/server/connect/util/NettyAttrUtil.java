/*
 * 替身(stand-in)：框架 com.ai.ipu.server.connect.util.NettyAttrUtil 的替代，终端标识存为 channel 的属性。
 */
package com.ai.ipu.server.connect.util;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

public class NettyAttrUtil {

	private static final AttributeKey<String> CLIENT_ID = AttributeKey.valueOf("clientId");

	public static void saveClientId(Channel channel, String clientId) {
		channel.attr(CLIENT_ID).set(clientId);
	}

	public static String takeClientId(Channel channel) {
		return channel.attr(CLIENT_ID).get();
	}
}
