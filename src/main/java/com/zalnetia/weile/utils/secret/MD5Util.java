/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters; a missing algorithm or
 * charset is rethrown as IllegalStateException.
 */
package com.zalnetia.weile.utils.secret;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 摘要 */
public class MD5Util {

	/** UTF-8 字节的 MD5，32 位小写十六进制；null 按空串算 */
	public static String getMD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking after the shift handles negative bytes: byte 0xAB (-85) gives nibbles 10
				// and 11, written as a and b.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
