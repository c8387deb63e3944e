/*
 * Checks a terminal's token against the code kept as a channel attribute under
 * Jt808Constant.AUTH_CODE. clientId, userName and password are ignored, and a null token or a
 * channel with no stored code is rejected.
 */
package com.ai.ipu.jt808.server.auth;

import com.ai.ipu.jt808.server.constant.Jt808Constant;
import com.ai.ipu.server.connect.auth.IAuthenticator;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

/**
 * 终端鉴权：只接受本连接终端注册应答下发的鉴权码
 */
public class Jt808Authenticator implements IAuthenticator {

	@Override
	public boolean checkValid(Channel channel, String clientId, String token, String userName, String password) {
		return token != null && token.equals(channel.attr(AttributeKey.<String>valueOf(Jt808Constant.AUTH_CODE)).get());
	}
}
