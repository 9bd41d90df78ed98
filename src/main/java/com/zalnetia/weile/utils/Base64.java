/*
 * Wraps android.util.Base64 with NO_WRAP so the encoded text has no line breaks; a null input
 * returns null.
 */
package com.zalnetia.weile.utils;

/** Base64 编解码（标准字母表，不换行） */
public class Base64 {

	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String str) {
		if (str == null) {
			return null;
		}
		return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
	}
}
