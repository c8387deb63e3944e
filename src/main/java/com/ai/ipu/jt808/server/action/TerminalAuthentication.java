/*
 * Reads the whole body as the authentication code and takes the terminal id stored on the channel.
 * It asks the configured authenticator whether the pair is valid and replies with result 1 on
 * rejection or 0 on success. The channel is left open in both cases.
 */
package com.ai.ipu.jt808.server.action;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.jt808.server.entity.Jt808Message;
import com.ai.ipu.jt808.server.processer.IJt808Processer;
import com.ai.ipu.jt808.server.util.BytesUtil;
import com.ai.ipu.jt808.server.util.Jt808Util;
import com.ai.ipu.server.connect.auth.AuthManager;
import com.ai.ipu.server.connect.auth.IAuthenticator;
import com.ai.ipu.server.connect.util.NettyAttrUtil;

import io.netty.channel.Channel;

/**
 * 终端鉴权
 */
public class TerminalAuthentication implements IJt808Processer{

	private final ILogger logger = IpuLoggerFactory.createLogger(TerminalAuthentication.class);
	
	@Override
	public Jt808Message doProcess(Channel channel, Jt808Message message) throws Exception {
		byte[] msgBodyBytes = message.getMsgBodyBytes();
		String authCode = BytesUtil.parseStringFromBytes(msgBodyBytes, 0, msgBodyBytes.length);
		logger.debug("终端鉴权");
		
		// This id was attached to the channel by `TerminalRegister` through `saveClientId`.
		String terminalId = NettyAttrUtil.takeClientId(channel);
		
		IAuthenticator authenticator = AuthManager.getAuthenticator();
		// The authenticator receives the channel itself, which is where `TerminalRegister` stored
		// the generated code. The last two arguments are passed as null.
		if (!authenticator.checkValid(channel, terminalId, authCode, null, null)) {
			logger.error("Authentication error");
			return Jt808Util.buildCommonResponse(message, 1);
		}
		
		return Jt808Util.buildCommonResponse(message, 0);
	}

}
