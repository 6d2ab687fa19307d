package com.norbelor.blelib;

/**
 * Converts between the hex text the screens build frames in and the bytes sent over Bluetooth.
 */
public class TransUtils {

	/**
	 * "AA0B" gives {0xAA, 0x0B}. Either case is read; an odd last digit is dropped.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.length() == 0) {
			return new byte[0];
		}
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * The first len bytes of b as upper-case hex with no separators, so {0xAA, 0x0B} gives
	 * "AA0B".
	 */
	public static String Bytes2Hex(byte[] b, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = 0; i < len; i++) {
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}
}
