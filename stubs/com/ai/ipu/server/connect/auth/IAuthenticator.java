/*
 * 替身(stand-in)：框架 com.ai.ipu.server.connect.auth.IAuthenticator 的替代。
 */
package com.ai.ipu.server.connect.auth;

import io.netty.channel.Channel;

public interface IAuthenticator {

	boolean checkValid(Channel channel, String clientId, String token, String userName, String password);
}
