/*
 * Reads fields out of received bytes: big-endian unsigned integers, BCD digit strings and text in
 * Jt808Constant.charset.
 */
package com.ai.ipu.jt808.server.util;

import com.ai.ipu.jt808.server.constant.Jt808Constant;

/**
 * 从字节数组的 start 起读取 length 个字节
 */
public class BytesUtil {

	/**
	 * 大端无符号整数
	 */
	public static int parseIntFromBytes(byte[] data, int start, int length) {
		int value = 0;
		for (int i = start; i < start + length; i++) {
			// Example: 0x01 0x02 gives 0x0102 = 258; a 4-byte field with the top bit set overflows
			// int and comes out negative.
			value = (value << 8) | (data[i] & 0xff);
		}
		return value;
	}

	/**
	 * BCD码，每字节两位数字
	 */
	public static String parseBcdStringFromBytes(byte[] data, int start, int length) {
		byte[] bcd = new byte[length];
		System.arraycopy(data, start, bcd, 0, length);
		// The hex text of BCD bytes is the digit string itself, so 0x01 0x38 gives "0138".
		return HexStringUtil.encodeHex(bcd);
	}

	/**
	 * GBK 文本
	 */
	public static String parseStringFromBytes(byte[] data, int start, int length) {
		return new String(data, start, length, Jt808Constant.charset);
	}
}
