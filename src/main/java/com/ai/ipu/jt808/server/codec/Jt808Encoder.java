/*
 * Builds an outbound JT808 frame from a Jt808Message. The body properties carry the body length,
 * and the header is generated from the message header's phone, ID and flow ID. A checksum is taken
 * over header plus body, and doEncode wraps the result in 0x7e flags and escapes it.
 */
package com.ai.ipu.jt808.server.codec;

import com.ai.ipu.jt808.server.entity.Jt808Message;
import com.ai.ipu.jt808.server.util.BitUtil;
import com.ai.ipu.jt808.server.util.Jt808Util;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.Arrays;
import java.util.List;

public class Jt808Encoder extends MessageToMessageEncoder<Jt808Message>{
	
	@Override
	protected void encode(ChannelHandlerContext ctx, Jt808Message msg, List<Object> out) throws Exception {
		// The finished frame is copied into a new heap buffer for the next outbound handler.
		out.add(Unpooled.copiedBuffer(encode4Jt808(msg)));
	}
	
	public byte[] encode4Jt808(Jt808Message message) throws Exception {
		// 1.将消息体值转为消息体字节数组
		byte[] bodys = message.getMsgBodyBytes();
		
		// 2. 消息体属性
		int msgBodyProps = Jt808Util.generateMsgBodyProps(bodys.length, 0, false, 0);// 2.0消息体属性(长度)
		
		// 3. 消息头
		byte[] msgHeader = Jt808Util.generateMsgHeader(message.getMsgHeader().getTerminalPhone(), message.getMsgHeader().getMsgId(), msgBodyProps, message.getMsgHeader().getFlowId());
		
		// 4. 消息头和消息体数组拼接到一块
		byte[] headerAndBody = BitUtil.concatAll(msgHeader,bodys);
		
		// 4. 校验码
		int checkSum = BitUtil.getCheckSum4JT808(headerAndBody, 0, headerAndBody.length);
		
		return doEncode(headerAndBody,checkSum);
	}
	/**
	 * 结果编码 是否需要转义，需要转义的消息包括0x7e和0x7d 1.发送消息时，将0x7e->0x7d02 将0x7d->0x7d01
	 * 
	 * @param headerAndBody
	 * @param checkSum
	 * @return
	 * @throws Exception
	 */
	private byte[] doEncode(byte[] headerAndBody, int checkSum) throws Exception {

		// 5.1 完整包 发送的完整包转义前数据：标识位 + (消息头 + 消息体) + 校验码 + 标识位
		byte[] noEscapedBytes = BitUtil.concatAll(Arrays.asList(new byte[] { 0x7e }, headerAndBody,
				BitUtil.integerTo1Bytes(checkSum), new byte[] { 0x7e }));

		// 6.转义
		return Jt808Util.doEscape4Send(noEscapedBytes, 1, noEscapedBytes.length - 2);
	}

}
