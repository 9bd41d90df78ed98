/*
 * Compares only the first character of each pinyin, so two entries that share a letter compare as
 * equal.
 */
package com.zalnetia.weile.activity;

import com.zalnetia.weile.entity.LogisticsEntity;

import java.util.Comparator;

/** FriendsActivity's order: by the first letter of each entry's pinyin, a-z. */
@SuppressWarnings("rawtypes")
class ContactComparator implements Comparator {

	ContactComparator(FriendsActivity activity) {
	}

	@Override
	public int compare(Object o1, Object o2) {
		return firstLetter((LogisticsEntity) o1).compareTo(firstLetter((LogisticsEntity) o2));
	}

	private static String firstLetter(LogisticsEntity entity) {
		String pinyin = entity.getPingying();
		// A null or empty pinyin gives an empty key, which sorts ahead of any non-empty one.
		return pinyin == null || pinyin.length() == 0 ? "" : pinyin.substring(0, 1);
	}
}
