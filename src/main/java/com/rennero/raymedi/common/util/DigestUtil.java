/*
 * Hashes text with MD5 over its UTF-8 bytes and writes the 16-byte digest as 32 lower-case hex
 * characters.
 */
package com.rennero.raymedi.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

	/**
	 * The MD5 of the text's UTF-8 bytes in lower-case hex.
	 */
	public static String getMD5(String text) throws NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder(32);
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			// %02x keeps the leading zero, so a byte of 5 becomes 05.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
