/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes and returns it as lowercase hex, which is 40
 * characters for the 20-byte digest.
 */
package com.fenvenex.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {

	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfByte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			// Runs exactly twice per byte: first for the high nibble, then for the low nibble set
			// at the bottom of the loop. For example, byte 0xAF (-81) yields "af", since the &
			// 0x0F masks away sign extension.
			do {
				buf.append((0 <= halfByte) && (halfByte <= 9) ? (char) ('0' + halfByte) : (char) ('a' + (halfByte - 10)));
				halfByte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] sha1hash = null;
		byte[] textb = text.getBytes("UTF-8");
		md.update(textb, 0, textb.length);
		sha1hash = md.digest();
		return convertToHex(sha1hash);
	}
}
