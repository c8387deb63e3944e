/*
 * Turns one received JT808 frame into a Jt808Message: the bytes are unescaped, the 12- or 16-byte
 * header is parsed by parseMsgHeaderFromBytes, the body is copied out by the length the header
 * declares, and the trailing byte is kept as the checksum. Frames too short for a header, or
 * shorter than the size the header declares, are dropped with no output. A checksum mismatch is
 * only logged, and the message is still passed on.
 */
package com.ai.ipu.jt808.server.codec;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.jt808.server.entity.Jt808Message;
import com.ai.ipu.jt808.server.util.BitUtil;
import com.ai.ipu.jt808.server.util.BytesUtil;
import com.ai.ipu.jt808.server.util.HexStringUtil;
import com.ai.ipu.jt808.server.util.Jt808Util;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * 808解码器
 */
public class Jt808Decoder extends MessageToMessageDecoder<ByteBuf>{
	
	private final ILogger log = IpuLoggerFactory.createLogger(Jt808Decoder.class);
	
	protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
		
		if (msg.readableBytes() <= 0)
			return;
		
		// Copies every readable byte into a plain array so unescaping can work on it; reading also
		// advances the buffer's reader index.
		byte[] bs = new byte[msg.readableBytes() ];
		msg.readBytes(bs);
		
		// 1.还原被冲转的字节 0x7d02->0x7e 0x7d01->0x7d
		bs = Jt808Util.doEscape4Receive(bs, 0, bs.length);
		
		// Twelve bytes is the smallest header, so anything shorter is dropped without a log entry.
		if (bs.length < 12) {
			return;
		}
		
		Jt808Message message = new Jt808Message();
		
		// 2.解析消息头
		Jt808Message.MsgHeader msgHeader = parseMsgHeaderFromBytes(bs);
		message.setMsgHeader(msgHeader);
		
		// 3.解析消息体
		int msgBodyByteStartIndex = 12;// 消息体起始字节，12是无子包信息的消息的消息头总字节数(带子包的消息头有16个字节)
		if (msgHeader.isHasSubPackage()) {
			msgBodyByteStartIndex = 16;
		}
		// 消息头 + 消息体 + 校验码 不能超出实际收到的字节数
		if (msgBodyByteStartIndex + msgHeader.getMsgBodyLength() + 1 > bs.length) {
			log.warn("\u6d88\u606f\u957f\u5ea6\u4e0d\u4e00\u81f4,msgid:" + msgHeader.getMsgId() + ",bodyLength:" + msgHeader.getMsgBodyLength() + ",pkgLength:" + bs.length);
			return;
		}
		byte[] msgBodyBytes = new byte[msgHeader.getMsgBodyLength()];
		System.arraycopy(bs, msgBodyByteStartIndex, msgBodyBytes, 0, msgBodyBytes.length);
		message.setMsgBodyBytes(msgBodyBytes);
		
		// 4.校验码
		int checkSumInPkg = bs[bs.length - 1];//4.1 最后一位的校验码
		// The computed value covers every byte before the checksum, header and body alike.
		int calculatedCheckSum = BitUtil.getCheckSum4JT808(bs, 0, bs.length - 1);//4.2 计算出的校验码
		message.setCheckSum(checkSumInPkg);
		
		//5.校验校验码
		if(checkSumInPkg != calculatedCheckSum)
		{
			log.warn("\u68c0\u9a8c\u7801\u4e0d\u4e00\u81f4,msgid:" + msgHeader.getMsgId() + ",pkg:" + checkSumInPkg + ",calculated:" + calculatedCheckSum);
		}
		
		// Reached even when the two checksums differ, so later handlers receive the message either
		// way.
		out.add(message);
	}
	
	/**
	 * Reads fields at fixed offsets, so the caller must supply at least 12 bytes. The sub-package
	 * fields at bytes 12 to 15 are read only when the flag is set and the array holds at least 16
	 * bytes.
	 */
	private Jt808Message.MsgHeader parseMsgHeaderFromBytes(byte[] data)
    {
        // byte[0-1] 消息ID word(16)
        Jt808Message.MsgHeader msgHeader = new Jt808Message.MsgHeader();
        //byte[0-1]
        msgHeader.setMsgId(BytesUtil.parseIntFromBytes(data, 0, 2));
        //将msgid转换为16进制字符串
        String msgidstr = "0x"+HexStringUtil.encodeHex(BitUtil.integerTo2Bytes(msgHeader.getMsgId()));
        msgHeader.setMsgIdStr(msgidstr);

        // byte[2-3] 消息体属性 word(16)
        int msgBodyProps = BytesUtil.parseIntFromBytes(data, 2, 2);
        msgHeader.setMsgBodyPropsField(msgBodyProps);
        // [ 0-9 ] 0000,0011,1111,1111(3FF)(消息体长度)
        msgHeader.setMsgBodyLength(msgBodyProps & 0x3ff);
        // [10-12] 0001,1100,0000,0000(1C00)(加密类型)
        msgHeader.setEncryptionType((msgBodyProps & 0x1c00) >> 10);
        // [ 13-13 ] 0010,0000,0000,0000(2000)(是否有子包)
        msgHeader.setHasSubPackage(((msgBodyProps & 0x2000) >> 13) == 1);
        // [ 14-15 ] 1100,0000,0000,0000(值等于0才合法) (保留位)
        msgHeader.setReservedBit((((msgBodyProps & 0xc000) >> 14) + ""));

        // byte[4-9] 终端手机号 bcd[6]
        msgHeader.setTerminalPhone(BytesUtil.parseBcdStringFromBytes(data, 4, 6));
        // byte[10-11] 消息流水号 word(16) 按发送顺序从 0 开始循环累加
        msgHeader.setFlowId(BytesUtil.parseIntFromBytes(data, 10, 2));

        // byte[12-15] 消息包封装项（有子包信息才有此项）
        if(msgHeader.isHasSubPackage() && data.length >= 16)
        {
            // byte[12-15] 消息包封装项 dword(32)
            msgHeader.setPackageInfoField(BytesUtil.parseIntFromBytes(data, 12, 4));
            // byte[12-13] 原始消息包总包数 word(16)
            msgHeader.setTotalSubPackage(BytesUtil.parseIntFromBytes(data, 12, 2));
            // byte[14-15] 原始消息包序号 word(16) 从 1 开始
            msgHeader.setSubPackageSeq(BytesUtil.parseIntFromBytes(data, 14, 2));
        }
        return  msgHeader;
    }

}
