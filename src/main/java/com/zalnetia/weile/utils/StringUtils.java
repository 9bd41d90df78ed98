/*
 * Static helpers for an Android app: truncating and masking display strings, converting between
 * full-width and half-width characters, regex checks on input text, money and number formatting,
 * and colour or size spans on TextView text. The arithmetic methods parse their String operands as
 * BigDecimal, format the result with a DecimalFormat pattern, and then pass the text through
 * subZeroAndDot, which strips trailing zeros and a bare dot. Most methods stand alone. The
 * two-argument isValid builds on isValid and isContainEmpty, and getUidAndHide passes the result
 * of getUserUid into hideUid.
 */
package com.zalnetia.weile.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * 字符串截断，
	 * 
	 * @param content
	 * @param cutLen
	 * @return
	 */
	public static String CuttingString(String content, int cutLen) {
		if (content != null) {
			// The cut keeps exactly cutLen characters and then appends two dots, so the result can
			// be cutLen + 2 long; for example, "abcdef" with 4 gives "abcd..". A null input
			// becomes an empty string.
			if (content.length() > cutLen) {
				content = content.substring(0, cutLen) + "..";
			}
		} else {
			content = "";
		}
		return content;
	}

	/**
	 * 商家名字和商圈地址获取
	 * @param shopName
	 * @param circleName
	 * @return
	 */
	public static String CuttingString(String shopName, String circleName) {
		if (shopName != null) {
			// A shop name longer than six characters keeps six plus one dot. A circle name longer
			// than four keeps four plus a dot inside parentheses. For example, "ABCDEFG" gives
			// "ABCDEF." and "WXYZQ" gives "(WXYZ.)".
			if (shopName.length() > 6) {
				shopName = shopName.substring(0, 6) + ".";
			}
		} else {
			shopName = "";
		}
		if (circleName != null) {
			if (circleName.length() > 4) {
				circleName = "(" + circleName.substring(0, 4) + ".)";
			} else {
				circleName = "(" + circleName + ")";
			}
		} else {
			// A null circle name adds nothing, not even empty parentheses.
			circleName = "";
		}
		return shopName + circleName;
	}

	/**
	 * 全角转换为半角
	 * 
	 * @param input
	 * @return
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Code 12288 becomes an ordinary space; the continue keeps it out of the range shift
			// below.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Characters strictly between 65280 and 65375 move down by 65248 into the ASCII range,
			// so 65281 becomes 33. Anything else is left as it is.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 半角转换为全角
	 * 
	 * @param input
	 * @return
	 */
	public static String ToSBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// A space becomes 12288, the reverse of ToDBC.
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;
			}
			// Every other character below 127, control characters included, is shifted up by
			// 65248; for example, 'A' (65) becomes 65313.
			if (c[i] < 127)
				c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}

	/**
	 * 加法
	 * 
	 * @param augend
	 * @param addend
	 * @return
	 */
	public static String add(String augend, String addend) {
		String s = null;
		try {
			// Null is returned only when both operands are empty. If just one is empty or null,
			// the BigDecimal constructor throws and the catch returns "0".
			if (TextUtils.isEmpty(augend) && TextUtils.isEmpty(addend)) {
				return s;
			}
			BigDecimal augendValue = new BigDecimal(augend);
			BigDecimal addendValue = new BigDecimal(addend);
			// The pattern rounds the sum to three decimals, and subZeroAndDot then strips the
			// zeros. For example, "1.5" + "2.25" = 3.75, which formats as "3.750" and returns
			// "3.75".
			DecimalFormat df = new DecimalFormat("#0.000");
			s = df.format(augendValue.add(addendValue));
			s = subZeroAndDot(s);
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}

		return s;
	}

	/**
	 * 相信判断是否包含另一个字符串
	 *
	 * @param parent
	 *            父字串
	 * @param child
	 *            子字符串
	 * @return
	 */
	public static boolean contains(String parent, String child) {
		// A null parent counts as containing nothing.
		return parent == null ? false : parent.contains(child);
	}

	/**
	 * 四舍五入除法
	 *
	 * @param dividend
	 * @param divisor
	 * @param scale
	 * @return
	 */
	public static String customOutdivString(String dividend, String divisor,
			int scale) {
		String str;
		// The scale is checked outside the try, so a negative value reaches the caller as an
		// exception instead of the "0.0" fallback.
		if (scale < 0)
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		try {
			BigDecimal dividendValue = new BigDecimal(dividend);
			BigDecimal divisorValue = new BigDecimal(divisor);

			// The quotient is rounded half up to scale digits and printed without a fraction when
			// it is whole. For example, "10"/"4" at scale 2 gives 2.5 and returns "2.5", while
			// "10"/"5" gives 2.0 and returns "2".
			double db = dividendValue.divide(divisorValue, scale, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			int temp = (int) db;
			if (temp == db) {
				str = Integer.toString(temp);
			} else {
				str = Double.toString(db);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure or a zero divisor lands here.
			return "0.0";
		}

		return str;
	}

	/**
	 * 格式化double保留两位小数
	 * 
	 * @param number
	 * @return
	 */
	public static String customizeOp(Object number) {
		try {
			// Each supported boxed type is formatted to two decimals; a String goes through
			// SafetyUitl.trydouble first.
			if (number instanceof Integer) {
				int i = (Integer) number;
				return String.format("%.2f", (double) i);
			} else if (number instanceof String) {
				String i = (String) number;
				double value = SafetyUitl.trydouble(i);
				return String.format("%.2f", value);
			} else if (number instanceof Double) {
				double i = (Double) number;
				return String.format("%.2f", i);
			} else if (number instanceof Float) {
				float i = (Float) number;
				return String.format("%.2f", i);
			} else if (number instanceof Long) {
				long i = (Long) number;
				return String.format("%.2f", (double) i);
			} else {
				// Any other type, and null, fails every instanceof test. The exception is caught
				// below, and the method returns an empty string.
				throw new IllegalArgumentException("传入参数不为基础类型");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * 除法
	 * 
	 * @param dividend
	 * @param divisor
	 * @return
	 */
	public static String divide(String dividend, String divisor) {
		String s = null;
		// When both operands are empty, the method returns null. Unlike add, there is no try, so a
		// single empty operand, a bad number or a zero divisor throws to the caller.
		if (TextUtils.isEmpty(dividend) && TextUtils.isEmpty(divisor)) {
			return s;
		}
		BigDecimal dividendValue = new BigDecimal(dividend);
		BigDecimal divisorValue = new BigDecimal(divisor);
		DecimalFormat df = new DecimalFormat("#0.000");
		// The quotient is truncated to two decimals before formatting; for example, "10"/"3" gives
		// 3.33, formats as "3.330" and returns "3.33".
		s = df.format(dividendValue.divide(divisorValue, 2, BigDecimal.ROUND_DOWN));
		s = subZeroAndDot(s);
		return s;
	}

	/**
	 * 过滤掉utf8mb4的字符
	 * 
	 * @param text
	 * @return
	 */
	public static String filterOffUtf8Mb4(String text)
			throws UnsupportedEncodingException {
		// The UTF-8 bytes are rebuilt without any four-byte sequence. The buffer is sized to the
		// input because the output can only shrink.
		byte[] bytes = text.getBytes("utf-8");
		ByteBuffer buffer = ByteBuffer.allocate(bytes.length);

		int i = 0;
		while (i < bytes.length) {
			short b = bytes[i];
			// Java bytes are signed, so b > 0 holds for single-byte values 1–127. All other bytes
			// are lifted into 128–256 before the lead-byte tests.
			if (b > 0) {
				buffer.put(bytes[i++]);
				continue;
			}

			b += 256;

			// A lead byte of 0xC0–0xCF copies two bytes and 0xE0–0xEF copies three. A lead byte of
			// 0xF0–0xFF skips four bytes without copying them, which is where four-byte characters
			// are removed.
			if ((b ^ 0xC0) >> 4 == 0) {
				buffer.put(bytes, i, 2);
				i += 2;
			} else if ((b ^ 0xE0) >> 4 == 0) {
				buffer.put(bytes, i, 3);
				i += 3;
			} else if ((b ^ 0xF0) >> 4 == 0) {
				i += 4;
			} else {
				// Any other byte, including continuation bytes and leads 0xD0–0xDF, is copied on
				// its own, which still keeps their sequences intact.
				buffer.put(bytes[i++]);
			}
		}

		// flip sets the limit to the number of bytes written, so only that prefix of the backing
		// array is decoded.
		buffer.flip();
		return new String(buffer.array(), 0, buffer.limit(), "utf-8");
	}

	/**
	 * 该方法将double类型的数据,保留两位小数点.无则补零
	 */
	public static String formatDouble(double dp) {
		// Grouping separators and exactly two decimals are always shown; for example, 1234.5 gives
		// "1,234.50".
		DecimalFormat df = new DecimalFormat("#,##0.00");
		String p = df.format(dp);// format 返回的是字符串

		return p;
	}

	/***
	 * 获取交易金额
	 * 
	 * @param amout
	 * @return
	 */
	public static String getAmout(String amout) {
		String str = null;
		try {
			if (TextUtils.isEmpty(amout)) {
				return "0";
			}
			// The amount is scaled down by 1000 and kept to three decimals. For example, "1500"
			// gives 1.5, formats as "1.500" and returns "1.5". Null or empty input returns "0"
			// above.
			double db = Double.parseDouble(amout) * 0.001;
			DecimalFormat df = new DecimalFormat("#0.000");
			str = df.format(db);
			str = subZeroAndDot(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return "0";
		}
		return str;
	}

	/***
	 * 获取交易金额（保留两位小数点，舍去多余位）
	 * 
	 * @param amout
	 * @return
	 */
	public static String getAmoutForTwoZero(String amout) {
		String str = null;
		if (TextUtils.isEmpty(amout)) {
			return "0";
		}
		try {
			BigDecimal b = new BigDecimal(amout);
			// ROUND_DOWN truncates, so "3.789" gives "3.78". The trim then turns "3.10" into "3.1"
			// and "5" into "5".
			b = b.setScale(2, BigDecimal.ROUND_DOWN);
			DecimalFormat df = new DecimalFormat("#0.00");
			str = df.format(b);
			str = subZeroAndDot(str);
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
		return str;
	}

	/***
	 * 获取交易金额（保留两位小数点，舍去多余位--有两个0）
	 * 
	 * @param amout
	 * @return
	 */
	public static String getAmoutForTwoZero2(String amout) {
		String str = null;
		if (TextUtils.isEmpty(amout)) {
			return "0";
		}
		try {
			BigDecimal b = new BigDecimal(amout);
			b = b.setScale(2, BigDecimal.ROUND_DOWN);
			DecimalFormat df = new DecimalFormat("#0.00");
			// No subZeroAndDot is applied here, so "5" keeps its zeros and returns "5.00".
			str = df.format(b);
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
		return str;
	}

	/***
	 * 获取交易金额（保留两位小数点，舍去多余位）
	 * 
	 * @param amout
	 * @return
	 */
	public static double getAmoutForTwoZeroAsDouble(String amout) {
		// Zero is returned for empty input and for any parse failure, since the catch leaves db
		// unchanged.
		double db = 0;
		String str = null;
		if (TextUtils.isEmpty(amout)) {
			return db;
		}
		try {
			BigDecimal b = new BigDecimal(amout);
			b = b.setScale(2, BigDecimal.ROUND_DOWN);
			DecimalFormat df = new DecimalFormat("#0.00");
			str = df.format(b);
			str = subZeroAndDot(str);
			db = Double.parseDouble(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}

	/***
	 * 获取交易金额（保留两位小数点，四舍五入）
	 * 
	 * @param amout
	 * @return
	 */
	public static String getAmoutRoundUpOff(String amout) {
		String str = null;
		if (TextUtils.isEmpty(amout)) {
			return "0";
		}
		try {
			BigDecimal b = new BigDecimal(amout);
			// Half-up rounding: "2.005" gives "2.01", where the truncating variants give "2".
			b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
			DecimalFormat df = new DecimalFormat("#0.00");
			str = df.format(b);
			str = subZeroAndDot(str);
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
		return str;
	}

	/***
	 * 距离的工具类
	 * 
	 * @param mdistance
	 * @return
	 */
	public static String getDistance(String mdistance) {
		// The value is divided by 1000 and rounded to two places by PriceUtil.round. The input is
		// not checked, so null or non-numeric text throws.
		double distance = Double.valueOf(mdistance);
		distance = distance / 1000;
		return "" + PriceUtil.round(distance, 2);
	}
 
	/**
	 * 用户id和截取
	 * 
	 * @param nd
	 * @return
	 */
	public static String getUidAndHide(String nd) {
		String uid = null;
		// A null input returns null. Otherwise the text before "@" from getUserUid is passed to
		// hideUid, and a null from hideUid is returned as null.
		if (nd != null) {
			String str = getUserUid(nd);
			if (str != null) {
				uid = hideUid(str);
				if (uid == null) {
					return null;
				}
			} else {
				return null;
			}
		}
		return uid;
	}

	/**
	 * 获取用户id
	 * 
	 * @param nd
	 * @return
	 */
	public static String getUserUid(String nd) {
		String uid = "陌生人";
		if (nd != null) {
			// Only the text before the first "@" is kept; for example, "abc@x" gives "abc". Null,
			// or text without "@", returns the default string set above.
			if (nd.indexOf("@") != -1) {
				uid = nd.substring(0, nd.indexOf("@"));
			}
		}
		return uid;
	}

    /**
     * 用户id截取
     * @param uid
     * @return
     */
	public static String hideUid(String uid) {
		String hide_uid = null;
		if (uid != null) {
			// Four characters around the middle are replaced by "****". For example, "12345678"
			// (num 4) keeps "12" and "78" to give "12****78". Masking needs a length of at least 4
			// so that num - 2 is not negative. Lengths 0 and 1 give num 0 and return null.
			int num = uid.length() / 2;
			if (num == 0) {
			} else {
				hide_uid = uid.substring(0, num - 2) + "****"
						+ uid.substring(num + 2, uid.length());
			}
		}
		return hide_uid;
	}

	public static boolean isContainChinese(String str) {
		// find succeeds if any single character falls in this range, not only a leading one.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * 是否包含空格
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isContainEmpty(String str) {
		// Java's \s matches only ASCII whitespace, so char 12288 as produced by ToSBC is not
		// detected.
		Pattern p = Pattern.compile("[\\s]+");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	/***
	 * 判断是手机号码是有效的
	 * 
	 * @param mobile
	 * @return
	 */
	public static boolean isMobileNumber(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		// The number must be exactly 11 characters: a leading 1, a second digit from 3, 4, 5, 7 or
		// 8, then nine digits. For example, "13812345678" passes and "12812345678" does not.
		if (mobile.length() != 11) {
			return false;
		}
		String p = "1[34578][0-9]{9}";
		Pattern pattern = Pattern.compile(p);
		Matcher matcher = pattern.matcher(mobile);
		return matcher.matches();
	}

	/***
	 * 判断字符串是不是空的
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNoEmpty(String str) {
		// Whitespace-only text counts as non-empty.
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断字符串是非合法的邀请码
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isRightInviteNomber(String str) {
		// The empty check is needed because ^[0-9]*$ would otherwise match an empty string. Any
		// non-digit, including a sign or a dot, fails.
		if (TextUtils.isEmpty(str))
			return false;
		String p = "^[0-9]*$";
		Pattern pattern = Pattern.compile(p);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	public static boolean isValid(String str) {
		// find looks for any one of these ASCII and full-width symbols anywhere in the text; a
		// single match makes the string invalid.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\\\"！@#￥%……&*（）――+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return !m.find();
	}

	/**
	 * 字窜是否合法
	 * 
	 * @param str
	 *            检查的字窜
	 * @param allowSpace
	 *            是否运行有空格
	 * @return
	 */
	public static boolean isValid(String str, boolean allowSpace) {
		// The text must pass isValid first; spaces are then rejected only when allowSpace is
		// false.
		if (isValid(str)) {
			if (allowSpace) {
				return true;
			} else {
				return !isContainEmpty(str);
			}
		} else {
			return false;
		}
	}

	/**
	 * 检查密码是否合法
	 * 
	 * @param str
	 * @return true 合法 false 不合法
	 */
	public static boolean isValidPassword(String str) {
		// This uses the same character set as isValid(String), so both methods return the same
		// result for the same input.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\\\"！@#￥%……&*（）――+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return !m.find();
	}

	/***
	 * 判断是否字母开头
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isValidPinYinStart(String str) {
		// The ^ anchor with find checks only the first character, which must be an ASCII letter;
		// empty text returns false.
		String regEx = "^[a-zA-Z]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * 是否是字母或者汉字开头
	 * 
	 * @return
	 */
	public static boolean isValidStart(String str) {
		// The same first-character check, also accepting characters in the range used by
		// isContainChinese.
		String regEx = "^[a-zA-Z\u4e00-\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断字符串中是否有/[]{}/等
	 * 
	 * @param str
	 *            要判断的字符串
	 * @return boolean true: 正确的字符串，没有/[]{}/
	 */
	public static boolean isValidString(String str) {
		// Only braces and square brackets are looked for; slashes are not.
		String regEx = "[{}\\[\\]]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return !m.find();
	}

	/**
	 * 乘法
	 * 
	 * @param multiplicand
	 * @param multiplier
	 * @return
	 */
	public static String multiply(String multiplicand, String multiplier) {
		String s = null;
		try {
			// The same null, error and formatting rules as add apply; for example, "1.25" * "3"
			// formats as "3.750" and returns "3.75".
			if (TextUtils.isEmpty(multiplicand) && TextUtils.isEmpty(multiplier)) {
				return s;
			}
			BigDecimal multiplicandValue = new BigDecimal(multiplicand);
			BigDecimal multiplierValue = new BigDecimal(multiplier);
			DecimalFormat df = new DecimalFormat("#0.000");
			s = df.format(multiplicandValue.multiply(multiplierValue));
			s = subZeroAndDot(s);
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}

		return s;
	}

	/**
	 * 四舍五入工具类
	 *
	 * @param value
	 * @param scale
	 *            保留的位数
	 * @return
	 */
	public static double round(String value, int scale) {
		if (scale < 0)
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");

		// Null is treated as zero. Dividing by one with the given scale is how the value is
		// rounded half up; for example, "2.345" at scale 2 gives 2.35.
		BigDecimal decimal = value == null ? new BigDecimal("0.0") : new BigDecimal(
				value);
		BigDecimal one = new BigDecimal("1");
		return decimal.divide(one, scale, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}

	/**
	 * 保留两位小数
	 */
	public static String save2Declime(double decline) {
		// Appending "00" ensures at least two digits after the dot before the cut, so the value is
		// truncated rather than rounded: 3.5 gives "3.50" and 3.456 gives "3.45".
		String str = "" + decline + "00";
		str = str.substring(0, str.indexOf(".") + 3);
		return str;
	}

	/***
	 * 设置文本框字符串的背景颜色
	 * 
	 * @param view
	 *            文本框
	 * @param filtter
	 *            过滤掉的字符串
	 * @param str
	 *            字符串
	 */
	@SuppressWarnings("deprecation")
	public static void setFilterStr(TextView view, String filtter, String str) {
		// The gray span is built from the application resources before the view check, on every
		// call.
		BackgroundColorSpan span = new BackgroundColorSpan(WeiLeApplication.instance
				.getResources().getColor(R.color.gray));
		if (view != null) {
			// A null or empty filter shows str unchanged. Otherwise only the first occurrence of
			// the filter gets the background.
			if (filtter == null || "".equals(filtter)) {
				view.setText(str);
			} else {
				SpannableStringBuilder builder = new SpannableStringBuilder(str);
				if (str != null) {
					int index = str.indexOf(filtter);
					if (index != -1) {
						builder.setSpan(span, index,
								index + filtter.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						view.setText(builder);
					} else {
						view.setText(str);
					}
				} else {
					// A null str with a non-empty filter clears the view.
					view.setText("");
				}
			}
		}
	}

	/***
	 * 改变字符串中颜色
	 * 
	 * @param view
	 * @param start
	 * @param end
	 * @param color
	 */
	public static void setTextColor(TextView view, int start, int end, int color) {
		// toString drops any spans already on the text, so earlier colouring is lost and only this
		// range is coloured. start and end must lie within the text, or setSpan throws.
		String temp = view.getText().toString();
		SpannableStringBuilder builder = new SpannableStringBuilder(temp);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
		builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(builder);
	}

	/***
	 * 获取小一号的字符
	 * 
	 * @param textView
	 * @param str
	 * @param start
	 * @param ender
	 * @param sale
	 *            字体显示的百分比
	 * @return spanstr
	 */
	public static SpannableString setTextSize(TextView textView, String str,
			int start, int ender, float sale) {
		// The returned text gets a size span from start to ender, end exclusive, scaled by sale;
		// for example, 0.8f draws at 80%. Nothing is set on textView, so the caller must apply the
		// result.
		SpannableString sp = new SpannableString(str.toString());
		RelativeSizeSpan span = new RelativeSizeSpan(sale);
		sp.setSpan(span, start, ender, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	/**
	 * 清除【】!：
	 * 
	 * @param str
	 * @return
	 */
	public static String stringFilter(String str) {
		// Full-width brackets, exclamation marks and colons become their ASCII forms, the 『』
		// brackets are removed, and surrounding whitespace is trimmed.
		String st = str.replaceAll("【", "[").replaceAll("】", "]")
				.replaceAll("！", "!").replaceAll("：", ":");
		Pattern p = Pattern.compile("[『』]");
		Matcher m = p.matcher(st);
		return m.replaceAll("").trim();
	}

	public static String subZeroAndDot(String s) {
		// Only strings with a dot after the first character are trimmed, so "100" keeps its zeros.
		// "3.500" becomes "3.5", and "4.000" becomes "4." and then "4".
		if (s.indexOf(".") > 0) {
			// Although lazy, 0+?$ is anchored at the end, so it still removes the whole run of
			// trailing zeros.
			s = s.replaceAll("0+?$", "");// 去掉多余的0
			s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
		}
		return s;
	}

	/**
	 * 减法
	 * 
	 * @param minuend
	 * @param subtrahend
	 * @return
	 */
	public static String subtract(String minuend, String subtrahend) {
		String s = null;
		try {
			// The same rules as add apply; for example, "5" minus "1.25" formats as "3.750" and
			// returns "3.75".
			if (TextUtils.isEmpty(minuend) && TextUtils.isEmpty(subtrahend)) {
				return s;
			}
			BigDecimal minuendValue = new BigDecimal(minuend);
			BigDecimal subtrahendValue = new BigDecimal(subtrahend);
			DecimalFormat df = new DecimalFormat("#0.000");
			s = df.format(minuendValue.subtract(subtrahendValue));
			s = subZeroAndDot(s);
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
		return s;
	}

	/**
	 * 减法
	 * 
	 * @param minuend
	 * @param subtrahend
	 * @return
	 */
	public static String subtract_1(String minuend, String subtrahend) {
		String s = null;
		try {
			// The body is the same as subtract, giving identical results for identical input.
			if (TextUtils.isEmpty(minuend) && TextUtils.isEmpty(subtrahend)) {
				return s;
			}
			BigDecimal minuendValue = new BigDecimal(minuend);
			BigDecimal subtrahendValue = new BigDecimal(subtrahend);
			DecimalFormat df = new DecimalFormat("#0.000");
			s = df.format(minuendValue.subtract(subtrahendValue));
			s = subZeroAndDot(s);
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
		return s;
	}

}
