/*
 * Detects emoji and symbol characters by code point. Any character beyond the Basic Multilingual
 * Plane, some symbol blocks, the variation selector 0xFE0F and the zero-width joiner 0x200D count
 * as emoji.
 */
package com.zalnetia.weile.utils;

import android.content.Context;

/** 检查文字里是否有 emoji 等四字节或符号区字符 */
public class EmojiParser {

	private static EmojiParser instance;

	private EmojiParser() {
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	private static boolean isEmoji(int codePoint) {
		return codePoint > 0xFFFF // 补充平面（绝大多数 emoji）
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号、装饰符号
				|| (codePoint >= 0x2300 && codePoint <= 0x23FF) // 杂项技术符号
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
				|| codePoint == 0xFE0F || codePoint == 0x200D;
	}

	public boolean inCludeEmoji(String text) {
		if (text == null) {
			return false;
		}
		// The text is walked by code point, so a surrogate pair is read as one character above
		// 0xFFFF rather than as two halves.
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			if (isEmoji(cp)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}
}
