package com.zalnetia.weile.utils;

/** 评价列表里的用户名打码与追评天数 */
public class HideUserName {

	/** 手机号显示为 138****1234，其他名字只留首尾字，如 "张***三" */
	public static String hideUserName(String name) {
		if (name == null || name.length() == 0) {
			return "***";
		}
		if (name.matches("\\d{11}")) {
			return name.substring(0, 3) + "****" + name.substring(7);
		}
		if (name.length() <= 2) {
			return name.charAt(0) + "***";
		}
		return name.charAt(0) + "***" + name.charAt(name.length() - 1);
	}

	private static long toMillis(String time) {
		if (time == null) {
			return 0;
		}
		String t = time.trim();
		if (t.matches("\\d+")) {
			long v = Long.parseLong(t);
			return v < 100000000000L ? v * 1000 : v;
		}
		long v = DateUtil.getLongTime4String(t, DateUtil.DEFAULT_PATTERN);
		return v != 0 ? v : DateUtil.getLongTime4String(t, "yyyy-MM-dd");
	}

	/**
	 * 追评在首评后的第几天，按日历日算，当天为 "1"；日期读不出时为 "1"
	 */
	public static String dataToLong(String reCommentTime, String commentTime) {
		long re = toMillis(reCommentTime);
		long first = toMillis(commentTime);
		if (re == 0 || first == 0) {
			return "1";
		}
		java.util.Calendar a = java.util.Calendar.getInstance();
		a.setTimeInMillis(first);
		java.util.Calendar b = java.util.Calendar.getInstance();
		b.setTimeInMillis(re);
		long dayA = startOfDay(a);
		long dayB = startOfDay(b);
		long days = Math.round((dayB - dayA) / (24d * 60 * 60 * 1000));
		return String.valueOf(Math.max(0, days) + 1);
	}

	private static long startOfDay(java.util.Calendar c) {
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
