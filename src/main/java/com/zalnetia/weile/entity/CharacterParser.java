/*
 * A lazily created singleton wraps one ICU Transliterator. getSelling walks the input by code
 * point, sends only Han characters through the transliterator and copies everything else
 * unchanged.
 */
package com.zalnetia.weile.entity;

import android.icu.text.Transliterator;

/**
 * 把字符串中的汉字转成拼音（小写、不带声调、音节之间不加空格），其他字符原样保留。
 * 例如 "顺丰速运" 得到 "shunfengsuyun"，"EMS快递" 得到 "EMSkuaidi"。
 * 每个汉字单独转换，多音字取 ICU 的默认读音。
 */
public class CharacterParser {
	private static CharacterParser instance;

	private final Transliterator hanToLatin;

	private CharacterParser() {
		// The transform chain turns Han into Latin pinyin, strips the tone marks down to ASCII,
		// then lowercases the result.
		hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 汉字转拼音，null 返回空串
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); ) {
			int cp = chs.codePointAt(i);
			String ch = new String(Character.toChars(cp));
			if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
				String py;
				// Transliterator instances are not thread-safe, so the shared instance is locked
				// for each call.
				synchronized (hanToLatin) {
					py = hanToLatin.transliterate(ch);
				}
				buffer.append(py.trim());
			} else {
				buffer.append(ch);
			}
			i += Character.charCount(cp);
		}
		return buffer.toString();
	}
}
