/*
 * Tests, ignoring case, whether value starts with keyword. Null on either side gives false, and an
 * empty keyword matches any value.
 */
package com.zalnetia.weile.utils;

/** 索引字母匹配（忽略大小写） */
public class StringMatcher {

	/** value 是否以 keyword 开头 */
	public static boolean match(String value, String keyword) {
		if (value == null || keyword == null) {
			return false;
		}
		if (keyword.length() > value.length()) {
			return false;
		}
		return value.regionMatches(true, 0, keyword, 0, keyword.length());
	}
}
