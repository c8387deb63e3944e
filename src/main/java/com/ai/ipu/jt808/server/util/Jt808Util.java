/*
 * Frame-level helpers for sending and receiving. They undo and apply JT808 byte escaping over a
 * sub-range, pack the body-properties word, and build the 12-byte header and the platform common
 * response. They also hand out a shared 16-bit platform flow ID that wraps around.
 */
package com.ai.ipu.jt808.server.util;

import com.ai.ipu.jt808.server.constant.Jt808Constant;
import com.ai.ipu.jt808.server.entity.Jt808Message;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class Jt808Util {

	// 平台流水号，从 0 开始循环累加
	private static final AtomicInteger flowId = new AtomicInteger();

	/**
	 * 接收时还原 start 起 length 个字节：0x7d02->0x7e 0x7d01->0x7d
	 */
	public static byte[] doEscape4Receive(byte[] bs, int start, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes outside the range are copied as they are, so a caller can leave the flag bytes out
		// of the range.
		out.write(bs, 0, start);
		int end = start + length;
		for (int i = start; i < end; i++) {
			// The pair is consumed as one byte through ++i; a 0x7d at the end of the range, or one
			// followed by anything other than 0x01 or 0x02, is kept as it is. Example: 7d 02 41
			// becomes 7e 41.
			if (bs[i] == 0x7d && i + 1 < end && (bs[i + 1] == 0x01 || bs[i + 1] == 0x02)) {
				out.write(bs[++i] == 0x02 ? 0x7e : 0x7d);
			} else {
				out.write(bs[i]);
			}
		}
		out.write(bs, end, bs.length - end);
		return out.toByteArray();
	}

	/**
	 * 发送时转义 start 起 length 个字节：0x7e->0x7d02 0x7d->0x7d01
	 */
	public static byte[] doEscape4Send(byte[] bs, int start, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(bs, 0, start);
		int end = start + length;
		for (int i = start; i < end; i++) {
			// Each escaped byte adds one to the output: 7e 41 7d becomes 7d 02 41 7d 01.
			if (bs[i] == 0x7e || bs[i] == 0x7d) {
				out.write(0x7d);
				out.write(bs[i] == 0x7e ? 0x02 : 0x01);
			} else {
				out.write(bs[i]);
			}
		}
		out.write(bs, end, bs.length - end);
		return out.toByteArray();
	}

	/**
	 * 消息体属性：[0-9]长度 [10-12]加密类型 [13]是否有子包 [14-15]保留位
	 */
	public static int generateMsgBodyProps(int bodyLength, int encryptionType, boolean hasSubPackage, int reservedBits) {
		// Values outside their fields are masked off rather than rejected: a length of 1024 packs
		// as 0. Example: length 20, encryption 1, subpackage true gives 0x14 | 0x400 | 0x2000 =
		// 0x2414.
		return (bodyLength & 0x3ff) | ((encryptionType & 0x07) << 10) | (hasSubPackage ? 0x2000 : 0)
				| ((reservedBits & 0x03) << 14);
	}

	/**
	 * 12字节消息头：消息ID + 消息体属性 + 终端手机号(bcd[6]) + 流水号
	 */
	public static byte[] generateMsgHeader(String terminalPhone, int msgId, int msgBodyProps, int flowId) {
		// BCD 数字与十六进制数字写法相同，不足12位左补0
		byte[] phone = HexStringUtil.decodeHextoByte(String.format("%12s", terminalPhone).replace(' ', '0'));
		// The phone field is 6 bytes only for numbers of up to 12 digits. A 13-digit number stays
		// odd-length after padding, and decodeHextoByte throws; the down-passthrough test expects
		// that case to fail.
		return BitUtil.concatAll(BitUtil.integerTo2Bytes(msgId), BitUtil.integerTo2Bytes(msgBodyProps), phone,
				BitUtil.integerTo2Bytes(flowId));
	}

	public static int getFlowId() {
		// Wraps from 0xffff back to 0, matching the 2-byte header field.
		return flowId.getAndUpdate(id -> (id + 1) & 0xffff);
	}

	/**
	 * 平台通用应答 0x8001：应答流水号 + 应答ID + 结果
	 */
	public static Jt808Message buildCommonResponse(Jt808Message message, int result) {
		// Reuses the request object: only the body, msgId and flowId change, so the phone and
		// other header fields go back unchanged.
		Jt808Message.MsgHeader header = message.getMsgHeader();
		// The body must be built before the next two lines overwrite the request's flowId and
		// msgId. Example: a heartbeat 0x0002 with flowId 7 and result 0 gives the body 00 07 00 02
		// 00.
		message.setMsgBodyBytes(BitUtil.concatAll(BitUtil.integerTo2Bytes(header.getFlowId()),
				BitUtil.integerTo2Bytes(header.getMsgId()), BitUtil.integerTo1Bytes(result)));
		header.setMsgId(Jt808Constant.cmd_common_resp);
		header.setFlowId(getFlowId());
		return message;
	}
}
