/*
 * Converts between bytes and lowercase hex text with java.util.HexFormat; parseHex throws
 * IllegalArgumentException on odd length or non-hex characters.
 */
package com.ai.ipu.jt808.server.util;

import java.util.HexFormat;

public class HexStringUtil {

	public static String encodeHex(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}

	public static byte[] decodeHextoByte(String hex) {
		return HexFormat.of().parseHex(hex);
	}
}
