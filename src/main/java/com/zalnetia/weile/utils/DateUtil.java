/*
 * Formats, parses and compares dates in the China locale. Every formatter is created fresh from a
 * pattern, and an empty pattern falls back to yyyy-MM-dd HH:mm:ss. Numeric timestamps are accepted
 * in seconds or milliseconds. Day differences are taken between local midnights, so the time of
 * day does not affect which day a time falls on.
 */
package com.zalnetia.weile.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 日期格式化、解析与计算 */
public class DateUtil {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * SimpleDateFormat is not thread-safe, and building a new one on each call means no instance
	 * is shared between threads.
	 */
	private static SimpleDateFormat format(String pattern) {
		if (pattern == null || pattern.length() == 0) {
			pattern = DEFAULT_PATTERN;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA);
	}

	/** 秒级时间戳转毫秒（小于 10^11 的值按秒算） */
	private static long toMillis(long time) {
		// Values below 10^11 are treated as seconds: 1500000000 becomes 1500000000000 ms, while
		// 1500000000000 is already milliseconds and stays the same.
		return Math.abs(time) < 100000000000L ? time * 1000 : time;
	}

	/** 当前时间（毫秒） */
	public static long getCurrentDate() {
		return System.currentTimeMillis();
	}

	/** 当前时间按格式输出 */
	public static String getCurrentDate(String pattern) {
		return format(pattern).format(new Date());
	}

	/** 当前时间（毫秒） */
	public static long getCurrentTimeForLong() {
		return System.currentTimeMillis();
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getDate() {
		return format(DEFAULT_PATTERN).format(new Date());
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getDateForLong5() {
		return format(DEFAULT_PATTERN).format(new Date());
	}

	/** 毫秒时间转 yyyy-MM-dd */
	public static String getDateForLong6(long time) {
		return format("yyyy-MM-dd").format(new Date(time));
	}

	/** 时间戳按格式输出，格式为空时用 yyyy-MM-dd HH:mm:ss */
	public static String getDate4Long(long time, String pattern) {
		// The time goes through toMillis, so second and millisecond timestamps print the same
		// moment.
		return format(pattern).format(new Date(toMillis(time)));
	}

	/** 时间戳（秒或毫秒，字符串）转 yyyy-MM-dd HH:mm；不是数字时原样返回 */
	public static String getTimestampForData(String time) {
		try {
			return format("yyyy-MM-dd HH:mm").format(new Date(toMillis(Long.parseLong(time.trim()))));
		} catch (Exception e) {
			return time;
		}
	}

	/** 时间戳（秒或毫秒，字符串）转 MM-dd HH:mm；不是数字时原样返回 */
	public static String getTimestampForData2(String time) {
		try {
			return format("MM-dd HH:mm").format(new Date(toMillis(Long.parseLong(time.trim()))));
		} catch (Exception e) {
			return time;
		}
	}

	/** 字符串按格式转毫秒，解析失败返回 0 */
	public static long getLongTime4String(String time, String pattern) {
		try {
			// A null or unparsable time returns 0, which callers cannot tell apart from the epoch
			// itself.
			return format(pattern).parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** yyyy-MM-dd HH:mm:ss 转 Timestamp */
	public static Timestamp string2Time(String time) throws ParseException {
		// Unlike most methods here, a parse failure is thrown to the caller as ParseException
		// rather than caught.
		return new Timestamp(format(DEFAULT_PATTERN).parse(time).getTime());
	}

	/** 把 time 从一种格式换成另一种；解析失败原样返回 */
	public static String changeTimeFormat(String fromPattern, String time, String toPattern) {
		try {
			return format(toPattern).format(format(fromPattern).parse(time));
		} catch (Exception e) {
			return time;
		}
	}

	/** 今天加 offset 天，按格式输出 */
	public static String getOffsetDayForString(String pattern, int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return format(pattern).format(c.getTime());
	}

	/** 某年某月（1-12）的天数 */
	public static int getDayOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear resets the day of month to 1 so it cannot overflow. Without it, if today were the
		// 31st, setting February would roll over into March.
		c.clear();
		c.set(Calendar.YEAR, year);
		// Calendar months count from 0, so the 1-12 input is shifted down. For month 2 the result
		// is 29 in a leap year and 28 otherwise.
		c.set(Calendar.MONTH, month - 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** time 是否晚于现在 */
	public static boolean getTimeDifference(String pattern, String time) {
		try {
			// An unparsable time returns false, the same answer as a time already in the past.
			return format(pattern).parse(time).getTime() > System.currentTimeMillis();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Cuts a time back to 00:00:00.000 of the same day in the default time zone.
	 */
	private static long startOfDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 截止日期距今天还剩几天：0 为今天到期，负数为已过期；解析失败返回 -1 */
	public static int calculateResidueDay(String pattern, String endTime) {
		long end;
		try {
			// If endTime does not match the given pattern, a plain yyyy-MM-dd date is tried next;
			// only when both fail is -1 returned.
			end = format(pattern).parse(endTime).getTime();
		} catch (Exception e) {
			try {
				end = format("yyyy-MM-dd").parse(endTime).getTime();
			} catch (Exception e2) {
				return -1;
			}
		}
		// Both times are moved to midnight, so an end time later today still counts as 0 days.
		long diff = startOfDay(end) - startOfDay(System.currentTimeMillis());
		// Rounding absorbs the 23- or 25-hour days around a daylight-saving change, so either one
		// still counts as one day.
		return (int) Math.round(diff / (double) DAY_MILLIS);
	}

	/** 按生日算周岁，解析失败返回 0 */
	public static int getAge(String birthday, String pattern) {
		try {
			Calendar birth = Calendar.getInstance();
			birth.setTime(format(pattern).parse(birthday));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			// One year is taken off while this year's birthday is still ahead; a birthday on the
			// 20th, seen on the 10th of the same month, counts one year less.
			if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
				age--;
			}
			// A birthday in the future gives 0 rather than a negative age.
			return age < 0 ? 0 : age;
		} catch (Exception e) {
			return 0;
		}
	}

	/** yyyy-MM-dd 显示为 今天 / 明天 / 后天 / M月d日 */
	public static String getFriendTime(String day) {
		long time = getLongTime4String(day, "yyyy-MM-dd");
		// A day that cannot be parsed is returned unchanged.
		if (time == 0) {
			return day;
		}
		// A difference of 0, 1 or 2 days gets a word. Any past day, or a day three or more days
		// ahead, gets M月d日 instead.
		int diff = (int) Math.round((startOfDay(time) - startOfDay(System.currentTimeMillis())) / (double) DAY_MILLIS);
		switch (diff) {
		case 0:
			return "今天";
		case 1:
			return "明天";
		case 2:
			return "后天";
		default:
			return format("M月d日").format(new Date(time));
		}
	}

	/** 时间（时间戳或 yyyy-MM-dd HH:mm:ss）显示为 今天 HH:mm / 昨天 HH:mm / yyyy-MM-dd HH:mm */
	public static String getFriendTime2(String time) {
		if (time == null) {
			return "";
		}
		long millis;
		try {
			// A numeric string is read as a timestamp first; other text is then parsed as
			// yyyy-MM-dd HH:mm:ss, and text that matches neither is returned as it is.
			millis = toMillis(Long.parseLong(time.trim()));
		} catch (NumberFormatException e) {
			millis = getLongTime4String(time, DEFAULT_PATTERN);
			if (millis == 0) {
				return time;
			}
		}
		// days counts back from today. A future time gives a negative value and falls through to
		// the full date format.
		long days = (startOfDay(System.currentTimeMillis()) - startOfDay(millis)) / DAY_MILLIS;
		String hm = format("HH:mm").format(new Date(millis));
		if (days == 0) {
			return "今天 " + hm;
		} else if (days == 1) {
			return "昨天 " + hm;
		}
		return format("yyyy-MM-dd HH:mm").format(new Date(millis));
	}
}
