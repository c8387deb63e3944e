/*
 * Logs the passthrough body as hex at debug level and acknowledges with result 0. The payload is
 * not forwarded anywhere here.
 */
package com.ai.ipu.jt808.server.action;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.jt808.server.entity.Jt808Message;
import com.ai.ipu.jt808.server.processer.IJt808Processer;
import com.ai.ipu.jt808.server.util.HexStringUtil;
import com.ai.ipu.jt808.server.util.Jt808Util;

import io.netty.channel.Channel;

/**
 * 数据上行透传
 */
public class UpPassthrough implements IJt808Processer{

	private final ILogger logger = IpuLoggerFactory.createLogger(UpPassthrough.class);

	@Override
	public Jt808Message doProcess(Channel channel, Jt808Message message) throws Exception {
		byte[] msgBodyBytes = message.getMsgBodyBytes();
		logger.debug("数据上行透传:" + HexStringUtil.encodeHex(msgBodyBytes));

		// The request message is turned into the acknowledgement, whatever the body contains.
		return Jt808Util.buildCommonResponse(message, 0);
	}

}
