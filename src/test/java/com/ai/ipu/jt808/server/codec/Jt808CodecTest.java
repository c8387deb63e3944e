/*
 * Tests the codec pair on a Netty EmbeddedChannel without sockets: frames go inbound through a
 * 0x7e delimiter decoder and Jt808Decoder, and messages go outbound through Jt808Encoder.
 * message() is also the request builder the server test uses. The cases cover a checksum of 0x80
 * or more, 0x7e and 0x7d inside every field, and frames too short for a header or shorter than
 * their declared body.
 */
package com.ai.ipu.jt808.server.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ai.ipu.jt808.server.entity.Jt808Message;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * 编解码规则：按服务端 pipeline 的顺序经过分隔符解码、Jt808Decoder、Jt808Encoder
 */
public class Jt808CodecTest {

	/**
	 * JUnit creates one instance per test method, so each test gets a fresh channel. The delimiter
	 * decoder strips the 0x7e flags and caps a frame at 1024 bytes.
	 */
	private EmbeddedChannel channel = new EmbeddedChannel(
			new DelimiterBasedFrameDecoder(1024, Unpooled.copiedBuffer(new byte[] { 0x7e })),
			new Jt808Decoder(), new Jt808Encoder());

	/**
	 * Sets only ID, phone, flow ID and body; msgIdStr, the properties word and the subpackage
	 * fields stay at their defaults.
	 */
	public static Jt808Message message(int msgId, String phone, int flowId, byte[] body) {
		Jt808Message message = new Jt808Message();
		Jt808Message.MsgHeader header = new Jt808Message.MsgHeader();
		header.setMsgId(msgId);
		header.setTerminalPhone(phone);
		header.setFlowId(flowId);
		message.setMsgHeader(header);
		message.setMsgBodyBytes(body);
		return message;
	}

	private byte[] encode(Jt808Message message) {
		channel.writeOutbound(message);
		// The encoded ByteBuf includes both flags, which the expected hex dumps show.
		return ByteBufUtil.getBytes((ByteBuf) channel.readOutbound());
	}

	private Jt808Message decode(byte[] frame) {
		channel.writeInbound(Unpooled.copiedBuffer(frame));
		// Returns null when the decoder emits nothing for the frame, which the drop test relies
		// on.
		return channel.readInbound();
	}

	@Test
	public void replyDecodesAgainWithoutChecksumWarning() {
		// 校验码：消息头与消息体全部字节的异或 = 0xbf (>= 0x80)
		byte[] body = { 0x12, 0x34, 0x00, 0x02, 0x00 };
		byte[] frame = encode(message(0x8001, "013800000000", 0x1234, body));
		// The second-last byte is the checksum; the last is the closing flag.
		assertEquals((byte) 0xbf, frame[frame.length - 2]);

		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// stderr is captured to prove the decoder logs no warning when the checksum byte is 0x80
		// or more.
		System.setErr(new PrintStream(log));
		Jt808Message decoded;
		try {
			decoded = decode(frame);
		} finally {
			System.setErr(err);
		}
		assertFalse(log.toString(), log.toString().contains("WARN"));
		assertEquals(0x8001, decoded.getMsgHeader().getMsgId());
		// The decoder fills msgIdStr as "0x" followed by four hex digits.
		assertEquals("0x8001", decoded.getMsgHeader().getMsgIdStr());
		assertEquals("013800000000", decoded.getMsgHeader().getTerminalPhone());
		assertEquals(0x1234, decoded.getMsgHeader().getFlowId());
		assertArrayEquals(body, decoded.getMsgBodyBytes());
	}

	@Test
	public void delimiterBytesTravelEscapedAndComeBackWhole() {
		// 手机号、流水号、消息体与校验码(0x7e)中都有 0x7e/0x7d
		byte[] body = { 0x7e, 0x7d, (byte) 0xff };
		byte[] frame = encode(message(0x8001, "7e7d00000000", 0x7e7d, body));
		// Traced: flag 7e, ID 8001, properties 0003, phone 7e7d... as 7d02 7d01 followed by four
		// 00 bytes, flow 7d02 7d01, body 7d02 7d01 ff. The XOR of all unescaped bytes is 0x7e,
		// sent as 7d02, then the closing flag 7e.
		assertEquals("7e800100037d027d01000000007d027d017d027d01ff7d027e", ByteBufUtil.hexDump(frame));

		Jt808Message decoded = decode(frame);
		assertEquals("7e7d00000000", decoded.getMsgHeader().getTerminalPhone());
		assertEquals(0x7e7d, decoded.getMsgHeader().getFlowId());
		assertArrayEquals(body, decoded.getMsgBodyBytes());
	}

	@Test
	public void shortOrOverrunFramesAreDropped() {
		// 不足12字节的消息头
		assertNull(decode(new byte[] { 0x7e, 0x00, 0x02, 0x00, 0x00, 0x01, 0x7e }));
		// 消息体属性写长度20，实际只有3字节消息体
		assertNull(decode(ByteBufUtil.decodeHexDump("7e00020014013800000000000101020300" + "7e")));
	}
}
