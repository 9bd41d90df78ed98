/*
 * Checks strings for emptiness and blankness, and checks whether a price string parses to zero.
 */
package com.zalnetia.weile.utils;

/** 字符串判断 */
public class CommonStringUtils {

	/** null 或长度为 0 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** null、空串或只有空白 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 价格是否为 0（不是数字时为 false） */
	public static boolean isPriceZero(String price) {
		if (isBlank(price)) {
			return false;
		}
		try {
			// Any numeric form of zero counts, such as "0.00" or " -0 ", because the text is
			// trimmed and compared as a double.
			return Double.parseDouble(price.trim()) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
