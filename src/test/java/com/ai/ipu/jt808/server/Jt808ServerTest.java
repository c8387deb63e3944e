/*
 * Runs end-to-end tests: the real start class runs in a daemon thread on free ports, and loopback
 * sockets send frames built by Jt808Encoder and parse the replies by hand. The server, its ports
 * and Jt808EntityManager are shared by every test, so each test that registers uses its own
 * terminal ID. Replies are unescaped and checked at fixed offsets: message ID at 0, phone at bytes
 * 4-9, flow ID at 10, and the body from 12 up to the checksum byte.
 */
package com.ai.ipu.jt808.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.jt808.server.codec.Jt808CodecTest;
import com.ai.ipu.jt808.server.codec.Jt808Encoder;
import com.ai.ipu.jt808.server.entity.Jt808EntityManager;
import com.ai.ipu.jt808.server.util.HexStringUtil;
import com.ai.ipu.jt808.server.util.Jt808Util;
import com.ai.ipu.jt808.server.util.PushActionUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 按 README 的启动方式启动服务，用 socket 客户端在回环地址上收发 JT808 帧
 */
public class Jt808ServerTest {

	/**
	 * Twelve BCD digits, so the header encodes it without padding and the reply's phone bytes
	 * hex-encode back to this same text.
	 */
	private static final String PHONE = "013800138000";

	/**
	 * Chosen once in startServer and read by every test.
	 */
	private static int port;

	private static int httpPort;

	@BeforeClass
	public static void startServer() throws Exception {
		// 两个端口同时占住再取，免得两次取到同一个
		try (ServerSocket jt808 = new ServerSocket(0); ServerSocket http = new ServerSocket(0)) {
			port = jt808.getLocalPort();
			httpPort = http.getLocalPort();
		}
		// Jt808ServerStart reads these properties, so they must be set before main runs.
		System.setProperty("jt808.port", String.valueOf(port));
		System.setProperty("http.port", String.valueOf(httpPort));
		// Three seconds keeps idleConnectionIsClosed short; every other test must finish its
		// exchanges within that window or its socket is closed.
		System.setProperty("netty.channel.idle.timeout", "3");
		// Makes LocationInfoUpload log at debug, which the location test reads back from
		// System.err.
		System.setProperty("org.slf4j.simpleLogger.log.com.ai.ipu.jt808.server.action.LocationInfoUpload", "debug");
		// main does not return while the JT808 server runs, so it gets its own daemon thread that
		// ends with the JVM.
		Thread server = new Thread(() -> {
			try {
				Jt808ServerStart.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		server.setDaemon(true);
		server.start();
		// Polls up to 100 times, 100 ms apart, until the JT808 port accepts. main starts HTTP
		// first, so the HTTP port is ready by then too. If the port never accepts, setup returns
		// anyway and the tests fail on connect.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	private static Socket connect() throws Exception {
		Socket s = new Socket("127.0.0.1", port);
		// A 2 s read timeout makes a missing reply fail with SocketTimeoutException instead of
		// hanging.
		s.setSoTimeout(2000);
		return s;
	}

	private static void send(Socket s, int msgId, int flowId, byte[] body) throws Exception {
		// Flags, escaping and checksum come from Jt808Encoder, so requests test the same encoder
		// the server uses for replies.
		s.getOutputStream().write(new Jt808Encoder().encode4Jt808(Jt808CodecTest.message(msgId, PHONE, flowId, body)));
	}

	/**
	 * 读一帧，返回去掉标识位并还原转义后的 消息头+消息体+校验码
	 */
	private static ByteBuffer receive(Socket s) throws Exception {
		InputStream in = s.getInputStream();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int b;
		// Skips to the opening flag; -1 means the server closed the connection.
		while ((b = in.read()) != 0x7e) {
			assertTrue("connection closed", b >= 0);
		}
		// Collects bytes up to the closing flag; neither flag is kept.
		while ((b = in.read()) != 0x7e) {
			assertTrue("connection closed", b >= 0);
			frame.write(b);
		}
		byte[] bs = frame.toByteArray();
		// Unescaping the whole range turns 7d 02 and 7d 01 back into 7e and 7d.
		return ByteBuffer.wrap(Jt808Util.doEscape4Receive(bs, 0, bs.length));
	}

	private static byte[] body(ByteBuffer reply) {
		// Skips the 12-byte header (no subpackage fields) and drops the trailing checksum byte.
		return Arrays.copyOfRange(reply.array(), 12, reply.limit() - 1);
	}

	/**
	 * 断言平台通用应答 0x8001：应答流水号 + 应答ID + 结果
	 */
	private static void assertCommonResponse(ByteBuffer reply, int flowId, int msgId, int result) {
		// & 0xffff reads the ID unsigned; as a plain short 0x8001 would be -32767.
		assertEquals(0x8001, reply.getShort(0) & 0xffff);
		assertEquals(5, body(reply).length);
		assertEquals(flowId, reply.getShort(12) & 0xffff);
		assertEquals(msgId, reply.getShort(14) & 0xffff);
		// The result byte is 0 for accepted messages and 1 for the rejected auth codes below.
		assertEquals(result, reply.get(16));
	}

	private static ByteBuffer register(Socket s, String terminalId, int flowId) throws Exception {
		// The request body holds four fixed bytes, a 5-byte ASCII field, a 20-byte space-padded
		// field, the terminal ID, one byte, then GBK text; the terminal ID is the key later passed
		// to Jt808EntityManager.takeChannel.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(new byte[] { 0x00, 0x0b, 0x00, 0x64 });
		body.write("MAKER".getBytes(StandardCharsets.US_ASCII));
		body.write(String.format("%-20s", "TYPE").getBytes(StandardCharsets.US_ASCII));
		body.write(terminalId.getBytes(StandardCharsets.US_ASCII));
		body.write(0x01);
		body.write("京A12345".getBytes("GBK"));
		send(s, 0x0100, flowId, body.toByteArray());
		return receive(s);
	}

	@Test
	public void heartbeatIsAnswered() throws Exception {
		try (Socket s = connect()) {
			// An empty-body heartbeat; its flowId 7 must come back inside the reply body.
			send(s, 0x0002, 7, new byte[0]);
			ByteBuffer reply = receive(s);
			assertCommonResponse(reply, 7, 0x0002, 0);
			// The reply header carries the terminal's phone in bytes 4-9.
			assertEquals(PHONE, HexStringUtil.encodeHex(Arrays.copyOfRange(reply.array(), 4, 10)));
		}
	}

	@Test
	public void registerIsAnsweredWithAuthCodeAndSaved() throws Exception {
		try (Socket s = connect()) {
			ByteBuffer reply = register(s, "T000001", 5);
			assertEquals(0x8100, reply.getShort(0) & 0xffff);
			byte[] body = body(reply);
			// The reply body starts with the request's flowId 5 (00 05) and result 0, followed by
			// six ASCII digits.
			assertArrayEquals(new byte[] { 0x00, 0x05, 0x00 }, Arrays.copyOf(body, 3));
			assertTrue(new String(body, 3, body.length - 3, StandardCharsets.US_ASCII).matches("[0-9]{6}"));
			// Registering also stores the channel under the terminal ID.
			assertNotNull(Jt808EntityManager.takeChannel("T000001"));
		}
	}

	@Test
	public void authenticationAcceptsOnlyTheCodeRegisteredOnTheConnection() throws Exception {
		try (Socket s = connect(); Socket other = connect()) {
			// Bytes 3-8 of the register reply body are the six-digit code.
			byte[] code = Arrays.copyOfRange(body(register(s, "T000002", 1)), 3, 9);
			send(s, 0x0102, 2, code);
			assertCommonResponse(receive(s), 2, 0x0102, 0);
			byte[] wrong = code.clone();
			// Flips the lowest bit of the last digit, so exactly one character differs.
			wrong[5] ^= 1;
			send(s, 0x0102, 3, wrong);
			assertCommonResponse(receive(s), 3, 0x0102, 1);
			// 未注册的连接不能用别的终端的鉴权码
			send(other, 0x0102, 1, code);
			assertCommonResponse(receive(other), 1, 0x0102, 1);
		}
	}

	@Test
	public void locationPassthroughAndParametersAreAnswered() throws Exception {
		try (Socket s = connect()) {
			// 纬度 39.908692，经度 116.397477，高程 50，速度 600，方向 258，时间 261217103000
			byte[] location = ByteBuffer.allocate(28).putInt(0).putInt(2).putInt(39908692).putInt(116397477)
					.putShort((short) 50).putShort((short) 600).putShort((short) 258)
					.put(HexStringUtil.decodeHextoByte("261217103000")).array();
			// The parsed location fields are checked only through the debug log, so System.err is
			// captured, and it is restored in finally even if the reply assertion fails.
			PrintStream err = System.err;
			ByteArrayOutputStream log = new ByteArrayOutputStream();
			System.setErr(new PrintStream(log, true, "UTF-8"));
			try {
				send(s, 0x0200, 10, location);
				assertCommonResponse(receive(s), 10, 0x0200, 0);
			} finally {
				System.setErr(err);
			}
			String logged = log.toString("UTF-8");
			// The whole log is the failure message, so a mismatch shows what was logged.
			assertTrue(logged, logged.contains("latitude=39.908692") && logged.contains("longitude=116.397477")
					&& logged.contains("direction=258") && logged.contains("time=261217103000"));
			// The body holds 0x7e and 0x7d, so the frame only round-trips if both sides escape and
			// unescape.
			send(s, 0x0900, 11, new byte[] { 0x41, 0x7e, 0x7d });
			assertCommonResponse(receive(s), 11, 0x0900, 0);
			// 参数总数1，参数ID 0x0001，长度4，值10
			send(s, 0x8103, 12, new byte[] { 0x01, 0x00, 0x01, 0x04, 0x00, 0x00, 0x00, 0x0a });
			// 0x8103 sent from the terminal side is still answered with a common response.
			assertCommonResponse(receive(s), 12, 0x8103, 0);
		}
	}

	@Test
	public void logoutIsAnsweredAndRemoved() throws Exception {
		try (Socket s = connect()) {
			// Registers first so that removal on logout can be observed.
			register(s, "T000003", 1);
			send(s, 0x0003, 2, new byte[0]);
			assertCommonResponse(receive(s), 2, 0x0003, 0);
			assertNull(Jt808EntityManager.takeChannel("T000003"));
		}
	}

	@Test
	public void unconfiguredMessageIsDroppedAndConnectionStays() throws Exception {
		try (Socket s = connect()) {
			// No action is configured for this ID: the server must neither answer it nor close the
			// connection.
			send(s, 0x0800, 1, new byte[] { 0x01 });
			send(s, 0x0002, 2, new byte[0]);
			// 第一帧应答即心跳的应答
			assertCommonResponse(receive(s), 2, 0x0002, 0);
		}
	}

	@Test
	public void idleConnectionIsClosed() throws Exception {
		try (Socket s = connect()) {
			// Longer than the 3 s idle timeout, so the read waits for the server's close instead
			// of timing out.
			s.setSoTimeout(10000);
			long start = System.currentTimeMillis();
			// -1 is end of stream, meaning the server closed the socket.
			assertEquals(-1, s.getInputStream().read());
			// At least 2.5 s shows the close came from the idle timer rather than at once.
			assertTrue(System.currentTimeMillis() - start >= 2500);
		}
	}

	@Test
	public void downPassthroughIsPushedToTheTerminal() throws Exception {
		try (Socket s = connect()) {
			register(s, "T000004", 1);
			// msgBody 01027e7d holds both flag bytes; the push must escape them and receive must
			// restore them.
			String answer = get("/JT808downPassthrough?terminalId=T000004&terminalPhone=" + PHONE + "&msgBody=01027e7d");
			// The HTTP answer is the action result's text, so the result code is matched as a
			// key=value substring.
			assertTrue(answer, answer.contains("X_RESULTCODE=0"));
			ByteBuffer pushed = receive(s);
			assertEquals(0x8900, pushed.getShort(0) & 0xffff);
			assertArrayEquals(new byte[] { 0x01, 0x02, 0x7e, 0x7d }, body(pushed));

			answer = get("/JT808downPassthrough?terminalId=NONE&terminalPhone=" + PHONE + "&msgBody=0102");
			// An unknown terminal ID gives -1, and the answer names that ID.
			assertTrue(answer, answer.contains("X_RESULTCODE=-1") && answer.contains("NONE"));
			// 13位手机号无法编码为 BCD[6]，写出失败
			answer = get("/JT808downPassthrough?terminalId=T000004&terminalPhone=8613800138000&msgBody=0102");
			assertTrue(answer, answer.contains("X_RESULTCODE=-2"));
			// 未推送任何帧：下一帧即心跳的应答
			send(s, 0x0002, 2, new byte[0]);
			assertCommonResponse(receive(s), 2, 0x0002, 0);
		}
	}

	@Test
	public void resultActionDeliversAnyMessageId() throws Exception {
		try (Socket s = connect()) {
			register(s, "T000005", 1);
			// Every value is a string, as an HTTP query would give it; 33536 is 0x8300.
			IData param = new DataMap();
			param.put("msgId", "33536");
			param.put("flowId", "9");
			param.put("msgBodyLength", "2");
			param.put("terminalPhone", PHONE);
			param.put("msgBody", "0a0b");
			param.put("terminalId", "T000005");
			IData result = new PushActionUtil().resultAction(param, IpuLoggerFactory.createLogger(getClass()));
			assertEquals("0", result.getString("X_RESULTCODE"));
			ByteBuffer pushed = receive(s);
			assertEquals(0x8300, pushed.getShort(0) & 0xffff);
			// The flow ID comes from the parameters (9), not from the platform counter.
			assertEquals(9, pushed.getShort(10));
			assertArrayEquals(new byte[] { 0x0a, 0x0b }, body(pushed));
		}
	}

	@Test
	public void startFailsWhenThePortIsTaken() throws Exception {
		Jt808Server server = new Jt808Server();
		server.setPort(port);
		try {
			// The running server already holds this port, so binding it again must throw
			// BindException.
			assertThrows(BindException.class, server::start);
		} finally {
			// Runs in finally so the second server is shut down whether or not the assertion
			// passes.
			server.shutdown();
		}
	}

	private static String get(String path) throws Exception {
		// A plain GET; the response body is read as UTF-8 text.
		try (InputStream in = new URL("http://127.0.0.1:" + httpPort + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
