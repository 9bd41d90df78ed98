package com.zalnetia.weile.system;

import android.os.Build;
import android.text.TextUtils;


/**
 * 系统变量: device values and the current session, as sent with requests. Session and key are
 * replaced after a re-login; until then they come from the stored login.
 */
public class SystemVal {

	public static String sessionID = "";
	public static String authKey = "";

	public static String imei = "";
	public static String mac = "";
	public static String model = Build.MODEL;
	public static int sdk = Build.VERSION.SDK_INT;
	public static int versionCode = 0;
	public static String versionName = "";

	/**
	 * Copies the device values that DeviceConfig read at start-up.
	 */
	public static void init() {
		imei = DeviceConfig.imei;
		mac = DeviceConfig.macAddress;
		versionCode = DeviceConfig.versionCode;
		versionName = DeviceConfig.versionName;
	}

	public static String getSssionId() {
		if (TextUtils.isEmpty(sessionID)) {
			sessionID = DeviceConfig.getSessionId();
		}
		return sessionID;
	}

	public static String getAuthKey() {
		if (TextUtils.isEmpty(authKey)) {
			authKey = DeviceConfig.getAuthKey();
		}
		return authKey;
	}

	/**
	 * 当前登录用户的账号
	 */
	public static String getUuid() {
		return DeviceConfig.getLastUserName();
	}

	/**
	 * 当前登录用户的密码
	 */
	public static String getPassword() {
		return DeviceConfig.getLastUserPassword();
	}

	/**
	 * 是否开启消息提醒
	 */
	public static boolean getIsHint() {
		return DeviceConfig.isHintEnabled();
	}
}
