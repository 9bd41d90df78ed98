/*
 * Attaches a URLSpan to each web-address match in the given spannable, changing it in place. A
 * null text is ignored.
 */
package com.zalnetia.weile.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/** 文字中的网址变成可点击的链接 */
public class UrlTools {

	public static void getUrlPoint(SpannableString text) {
		if (text == null) {
			return;
		}
		Matcher m = Patterns.WEB_URL.matcher(text);
		while (m.find()) {
			String url = m.group();
			if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
				url = "http://" + url;
			}
			text.setSpan(new URLSpan(url), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
