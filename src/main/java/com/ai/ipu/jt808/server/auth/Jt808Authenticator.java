package com.ai.ipu.jt808.server.auth;

import com.ai.ipu.jt808.server.constant.Jt808Constant;
import com.ai.ipu.server.connect.auth.IAuthenticator;

import io.netty.channel.Channel;

/**
 * 终端鉴权：只接受终端注册应答下发的鉴权码
 */
public class Jt808Authenticator implements IAuthenticator {

	@Override
	public boolean checkValid(Channel channel, String clientId, String token, String userName, String password) {
		return Jt808Constant.AUTH_CODE.equals(token);
	}
}
