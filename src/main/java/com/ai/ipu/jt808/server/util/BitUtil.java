/*
 * Byte helpers for building JT808 frames: fixed-width big-endian integer encoding, array
 * concatenation, and the XOR checksum.
 */
package com.ai.ipu.jt808.server.util;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class BitUtil {

	public static byte[] integerTo1Bytes(int value) {
		// Keeps only the low 8 bits; for example, 300 (0x12c) gives 0x2c.
		return new byte[] { (byte) value };
	}

	/**
	 * 大端两字节
	 */
	public static byte[] integerTo2Bytes(int value) {
		// Higher bits are dropped: 0x12345 gives 0x23 0x45.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static byte[] concatAll(byte[]... arrays) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] array : arrays) {
			out.write(array, 0, array.length);
		}
		return out.toByteArray();
	}

	public static byte[] concatAll(List<byte[]> arrays) {
		return concatAll(arrays.toArray(new byte[0][]));
	}

	/**
	 * 从 start 起 length 个字节的异或，按有符号字节返回，与收到的校验码字节直接比较
	 */
	public static int getCheckSum4JT808(byte[] bs, int start, int length) {
		byte checkSum = 0;
		for (int i = start; i < start + length; i++) {
			checkSum ^= bs[i];
		}
		return checkSum;
	}
}
