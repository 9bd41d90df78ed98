/*
 * Keeps the home-screen sign-in and unread-ad badges per member in SharePrefs. The sign-in badge
 * stays on until clearSignInNotice stores today's date, and the ad count is whatever
 * resetAdUnreadNumNotice last stored. Both readers answer synchronously through their listener.
 */
package com.zalnetia.weile.utils.common;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.SharePrefs;

/**
 * 首页角标：今天是否还没签到、未读广告数。按当前会员记在 SharePrefs 中
 * （"signIn_date_" + 会员号 为最近签到的日期，"ad_unread_" + 会员号 为未读广告数）。
 */
public class NoticeTool {

	public interface SignInNoticeListener {
		/** hasSignInNotice 为 true 表示今天还没签到 */
		void onSignInNotice(boolean hasSignInNotice);
	}

	public interface AdUnreadNoticeListener {
		void onAdUnreadNotice(int count);
	}

	private static String member() {
		String id = UserInfoManager.getUserInfo().memberId;
		// A missing member id maps to an empty suffix, so all such users share one pair of keys.
		return id == null ? "" : id;
	}

	private static String today() {
		return DateUtil.getCurrentDate("yyyy-MM-dd");
	}

	/** 今天还没签到时回调 true；refresh 为 true 时重新读取保存的记录 */
	public static void hasSignInNotice(boolean refresh, SignInNoticeListener listener) {
		String last = SharePrefs.get(WeiLeApplication.instance, "signIn_date_" + member(), "");
		if (listener != null) {
			// Any stored date other than today, including no record at all, counts as not signed
			// in; yesterday's date keeps the badge on.
			listener.onSignInNotice(!today().equals(last));
		}
	}

	/** 记下今天已签到 */
	public static void clearSignInNotice() {
		SharePrefs.set(WeiLeApplication.instance, "signIn_date_" + member(), today());
	}

	/** 回调记下的未读广告数 */
	public static void hasAdUnreadNumNotice(boolean refresh, AdUnreadNoticeListener listener) {
		int count = SharePrefs.get(WeiLeApplication.instance, "ad_unread_" + member(), 0);
		if (listener != null) {
			listener.onAdUnreadNotice(count);
		}
	}

	/** 广告列表算出的未读数 */
	public static void resetAdUnreadNumNotice(int count) {
		// Negative counts are stored as 0.
		SharePrefs.set(WeiLeApplication.instance, "ad_unread_" + member(), Math.max(0, count));
	}
}
