/*
 * Produces index letters for sorting. letterOf folds ASCII letters to upper case and maps every
 * other character to "#". getPingYin applies it to each non-whitespace character, and
 * converterToFirstSpell applies it to the first character after trimming.
 */
package com.zalnetia.weile.utils;

/**
 * 排序用的索引字母。没有拼音表：拉丁字母取其大写，其他字符（含汉字）一律归入 "#"。
 */
public class PingYinUtil {

	private static char letterOf(char c) {
		if (c >= 'a' && c <= 'z') {
			// Example: 'w' is 'a'+22, which gives 'A'+22 = 'W'.
			return (char) (c - 'a' + 'A');
		}
		if (c >= 'A' && c <= 'Z') {
			return c;
		}
		return '#';
	}

	/** 每个字符的索引字母连成的串，如 "Weile" → "WEILE"，"乐" → "#" */
	public static String getPingYin(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Whitespace is dropped rather than mapped, so "We le" gives "WELE".
			if (!Character.isWhitespace(c)) {
				sb.append(letterOf(c));
			}
		}
		return sb.toString();
	}

	/** 首字符的索引字母，空串时为 "#" */
	public static String converterToFirstSpell(String text) {
		if (text == null || text.trim().length() == 0) {
			return "#";
		}
		return String.valueOf(letterOf(text.trim().charAt(0)));
	}
}
