/*
 * Encrypts and decrypts strings with AES, using a key built in keySpec. Both directions use the
 * same derivation, so text decrypts only with a key string that yields the same key bytes.
 * Failures are printed and returned as null rather than thrown.
 */
package com.zalnetia.weile.utils.secret;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密文以 Base64（不换行）表示。
 * 密钥串的 UTF-8 字节为 16、24 或 32 字节时直接作密钥，否则取其 MD5（16 字节）。
 */
public class AESCrypto {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static SecretKeySpec keySpec(String key) throws GeneralSecurityException, UnsupportedEncodingException {
		byte[] raw = (key == null ? "" : key).getBytes("UTF-8");
		// Only valid AES key lengths pass through unchanged; any other length, say 10 bytes, is
		// hashed to 16 bytes, giving AES-128.
		if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
			raw = MessageDigest.getInstance("MD5").digest(raw);
		}
		return new SecretKeySpec(raw, "AES");
	}

	/** 加密；明文为 null 或出错时返回 null */
	public static String encrypt(String key, String plainText) {
		if (plainText == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
			byte[] out = cipher.doFinal(plainText.getBytes("UTF-8"));
			// NO_WRAP keeps the result on one line, with no inserted newlines.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 解密；密文为 null、不是 Base64 或密钥不对时返回 null */
	public static String decrypt(String key, String cipherText) {
		if (cipherText == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
			byte[] out = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
