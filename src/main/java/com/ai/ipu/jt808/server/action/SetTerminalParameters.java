/*
 * Walks the parameter list in the body, logs each item's id, length and value, then acknowledges
 * with result 0.
 */
package com.ai.ipu.jt808.server.action;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.jt808.server.entity.Jt808Message;
import com.ai.ipu.jt808.server.processer.IJt808Processer;
import com.ai.ipu.jt808.server.util.BitUtil;
import com.ai.ipu.jt808.server.util.BytesUtil;
import com.ai.ipu.jt808.server.util.HexStringUtil;
import com.ai.ipu.jt808.server.util.Jt808Util;

import io.netty.channel.Channel;

/**
 *  设置终端参数
 */
public class SetTerminalParameters implements IJt808Processer{

	private final ILogger logger = IpuLoggerFactory.createLogger(SetTerminalParameters.class);
	
	@Override
	public Jt808Message doProcess(Channel channel, Jt808Message message) throws Exception {
		
		byte[] msgBodyBytes = message.getMsgBodyBytes();

		// `i` starts at 1 to skip the leading count byte. Each item is a 2-byte id, a 1-byte
		// length and then the value, so `i` grows by 3 plus the length. For example, with body `01
		// 00 01 04 00 00 00 3C`: id `0x0001`, length 4, value 60, then `i` is 8 and the loop ends.
		for(int i = 1; i < msgBodyBytes.length;){
			String itemid = "0x"+HexStringUtil.encodeHex(BitUtil.integerTo2Bytes(BytesUtil.parseIntFromBytes(msgBodyBytes, i, 2)));
			i+=2;
			int itemlength = BytesUtil.parseIntFromBytes(msgBodyBytes, i, 1);
			i+=1;
			int itemvalue = BytesUtil.parseIntFromBytes(msgBodyBytes, i, itemlength);
			i+=itemlength;
			logger.debug("参数项  id:" + itemid + "  itemlength:" + itemlength + "  itemvalue:" + itemvalue);
		}
		return Jt808Util.buildCommonResponse(message, 0);
	}

}
