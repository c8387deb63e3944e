/*
 * Parses a registration body and binds the terminal id to the channel, both as a channel attribute
 * and in the `Jt808EntityManager` registry. It then draws a random six-digit code, stores it on
 * the channel and returns it in the registration response. Storing the id and the code on the
 * channel here is what `TerminalAuthentication` and `TerminalLogout` later read from the same
 * channel.
 */
package com.ai.ipu.jt808.server.action;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.jt808.server.constant.Jt808Constant;
import com.ai.ipu.jt808.server.entity.Jt808EntityManager;
import com.ai.ipu.jt808.server.entity.Jt808Message;
import com.ai.ipu.jt808.server.processer.IJt808Processer;
import com.ai.ipu.jt808.server.util.BitUtil;
import com.ai.ipu.jt808.server.util.BytesUtil;
import com.ai.ipu.jt808.server.util.Jt808Util;
import com.ai.ipu.server.connect.util.NettyAttrUtil;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 终端注册    
 */
public class TerminalRegister implements IJt808Processer {

	private final ILogger log = IpuLoggerFactory.createLogger(TerminalRegister.class);

	/**
	 * A single static `SecureRandom` serves all channels. It is thread-safe and yields
	 * unpredictable codes.
	 */
	private static final SecureRandom random = new SecureRandom();
	
	@Override
	public Jt808Message doProcess(Channel channel, Jt808Message message) throws Exception {
		Map trMap = new HashMap();
		byte[] msgBodyBytes = message.getMsgBodyBytes();
		// Body layout: province at 0 (2 bytes), city at 2 (2), manufacturer at 4 (5), terminal
		// type at 9 (20, trimmed of padding), terminal id at 29 (7), plate colour at 36 (1), and
		// the plate from 37 to the end.
		int provinceId = BytesUtil.parseIntFromBytes(msgBodyBytes, 0, 2);
		trMap.put("provinceId", provinceId);
		
		int cityId = BytesUtil.parseIntFromBytes(msgBodyBytes, 2, 2);
		trMap.put("cityId", cityId);
		
		String manufacturerId = BytesUtil.parseStringFromBytes(msgBodyBytes, 4, 5);
		trMap.put("manufacturerId", manufacturerId);
		
		String terminalType = BytesUtil.parseStringFromBytes(msgBodyBytes, 9, 20).trim();
		trMap.put("terminalType", terminalType);
		
		String terminalId = BytesUtil.parseStringFromBytes(msgBodyBytes, 29, 7);
		trMap.put("terminalId", terminalId);
		
		int licensePlateColor = BytesUtil.parseIntFromBytes(msgBodyBytes, 36, 1);
		trMap.put("licensePlateColor", licensePlateColor);
		
		// The plate takes whatever follows offset 37. For example, a 40-byte body gives a 3-byte
		// plate.
		String licensePlate = BytesUtil.parseStringFromBytes(msgBodyBytes, 37, msgBodyBytes.length-37);
		trMap.put("LicensePlate", licensePlate);
		
		log.debug("终端注册:"+trMap.toString());
		
		NettyAttrUtil.saveClientId(channel, terminalId);
		
		Jt808EntityManager.saveChannel(terminalId, channel);
		log.debug("terminalId:"+terminalId+"  TerminalRegister channel:" + channel.id().asLongText());
		Jt808EntityManager.print();
		
		// 每次注册生成6位鉴权码，存于该连接，鉴权时核对
		String authCode = String.format("%06d", random.nextInt(1000000));
		// `nextInt(1000000)` yields 0 to 999999, and `%06d` pads it, so 42 becomes `"000042"`. A
		// repeated registration on the same channel overwrites the earlier code.
		channel.attr(AttributeKey.<String>valueOf(Jt808Constant.AUTH_CODE)).set(authCode);
		return buildTrResponse(message,0,authCode);
	}

	/**
	 * Reuses the request object and overwrites it. The body becomes the request's 2-byte flow id
	 * and the 1-byte result, followed by the code bytes only when the result is 0. The message id
	 * is set to the registration-response command. The same object is returned.
	 */
	public Jt808Message buildTrResponse(Jt808Message message, int resultCode, String authCode){
		byte[] msgBody = null;
		if(resultCode == 0){
			msgBody = BitUtil.concatAll(Arrays.asList(
					BitUtil.integerTo2Bytes(message.getMsgHeader().getFlowId()),
					BitUtil.integerTo1Bytes(resultCode),authCode.getBytes(Jt808Constant.charset)));
		}else {
			msgBody = BitUtil.concatAll(Arrays.asList(
					BitUtil.integerTo2Bytes(message.getMsgHeader().getFlowId()),
					BitUtil.integerTo1Bytes(resultCode)));
		}
		message.setMsgBodyBytes(msgBody);
		message.getMsgHeader().setMsgId(Jt808Constant.cmd_terminal_register_resp);
		// This must come after the body is built, because the body needs the request's original
		// flow id, which this line replaces with a fresh one.
		message.getMsgHeader().setFlowId(Jt808Util.getFlowId());
		return message;
	}
}
