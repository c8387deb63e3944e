/*
 * Logs the heartbeat and replies with result 0. Because the frame counts as a read, it also keeps
 * the reader-idle timer from firing.
 */
package com.ai.ipu.jt808.server.action;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.jt808.server.entity.Jt808Message;
import com.ai.ipu.jt808.server.processer.IJt808Processer;
import com.ai.ipu.jt808.server.util.Jt808Util;

import io.netty.channel.Channel;

/**
 * 终端心跳    
 */
public class TerminalHeartBeat implements IJt808Processer {

	private final ILogger logger = IpuLoggerFactory.createLogger(TerminalHeartBeat.class);
	
	@Override
	public Jt808Message doProcess(Channel channel, Jt808Message message) throws Exception {
		logger.debug("终端心跳:"+message.toString());
		
		// The response is built from the request message itself.
		return Jt808Util.buildCommonResponse(message, 0);
	}

}
