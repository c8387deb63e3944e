/*
 * Removes the channel registered under this terminal's id from `Jt808EntityManager`, logs the
 * registry and acknowledges with result 0. The connection itself is not closed here.
 */
package com.ai.ipu.jt808.server.action;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.jt808.server.entity.Jt808EntityManager;
import com.ai.ipu.jt808.server.entity.Jt808Message;
import com.ai.ipu.jt808.server.processer.IJt808Processer;
import com.ai.ipu.jt808.server.util.Jt808Util;
import com.ai.ipu.server.connect.util.NettyAttrUtil;

import io.netty.channel.Channel;

/**
 * 终端注销    
 */
public class TerminalLogout implements IJt808Processer {

	private final ILogger logger = IpuLoggerFactory.createLogger(TerminalLogout.class);
	
	@Override
	public Jt808Message doProcess(Channel channel, Jt808Message message) throws Exception {
		logger.debug("终端注销:"+message.toString());
		// The id comes from the channel attribute set during registration.
		String terminalId = NettyAttrUtil.takeClientId(channel);
		Jt808EntityManager.removeChannel(terminalId);
		logger.debug("terminalId:"+terminalId+"  TerminalLogout channel:" + channel.id().asLongText());
		Jt808EntityManager.print();
		
		return Jt808Util.buildCommonResponse(message, 0);
	}

}
