/*
 * Collects small device helpers: clipboard copy, phone-number checks, build and package details,
 * screen size, network type, soft keyboard control and the choice of image load level. Most
 * methods are stateless wrappers over Android system services. getImageRequestLevel combines
 * getNetWorkStatus with the IsLoadImg setting read through SharePrefs.
 */
package com.zalnetia.weile.utils.system;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.image.load.core.LoadLevel;

import java.util.regex.Pattern;

/** 手机设备信息、网络状态、软键盘等 */
public class TelephoneUtil {

	/** getNetWorkStatus 的返回值 */
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;
	public static final int NETWORK_WIFI = 5;

	/**
	 * Eleven digits: a leading 1, a second digit from 3 to 9, then nine more digits.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 复制文字到剪贴板 */
	public static void copy(String content, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			// Null is copied as empty text, and any other text is trimmed first.
			cm.setPrimaryClip(ClipData.newPlainText("text", content == null ? "" : content.trim()));
		}
	}

	/** 只留下数字 */
	public static String filterUnNumber(String str) {
		if (str == null) {
			return "";
		}
		// Every non-digit is dropped, so "a1-b2 c3" becomes "123".
		return str.replaceAll("[^0-9]", "");
	}

	public static boolean isMobileNumber(String mobiles) {
		// Surrounding spaces are trimmed before matching; inner spaces or a country-code prefix
		// make it fail.
		return mobiles != null && MOBILE.matcher(mobiles.trim()).matches();
	}

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	@SuppressWarnings("deprecation")
	public static String getCPUABI() {
		// Deprecated field that reports only the primary ABI.
		return Build.CPU_ABI;
	}

	public static String getFirmWareVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getMachineName() {
		return Build.MODEL;
	}

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure, such as a missing permission, and a null id both give an empty string.
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getSubscriberId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** 应用数据目录 */
	public static String getPackagePath(Context context) {
		return context.getApplicationInfo().dataDir;
	}

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 形如 "720*1280" */
	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width comes first, so a portrait 720x1280 screen gives "720*1280", and the same screen
		// rotated gives "1280*720".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static int[] getScreenResolutionXY(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * Returns null on any lookup failure; callers map that to 0 or an empty name.
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** 网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Having an active network is not enough; it must also report that it is connected.
		return info != null && info.isConnected();
	}

	/** 当前是否连着 wifi */
	public static boolean isWifiEnable(Context context) {
		return getNetWorkStatus(context) == NETWORK_WIFI;
	}

	/**
	 * 网络类型：0 无网络，2 2G（及未知的移动网络），3 3G，4 4G，5 wifi
	 */
	@SuppressWarnings("deprecation")
	public static int getNetWorkStatus(Context context) {
		if (context == null) {
			return NETWORK_NONE;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No service, no active network or a network that is still connecting all give 0.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Wifi is checked before the mobile subtype, so wifi never reaches the switch.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return NETWORK_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return NETWORK_4G;
		// GPRS, EDGE, CDMA, unknown subtypes and any non-wifi connection whose subtype matches
		// none of the cases above all land here as 2G.
		default:
			return NETWORK_2G;
		}
	}

	/** 隐藏软键盘（当前 Activity 的焦点控件） */
	public static void hiddenSoftInputForm(Context context) {
		// Only an Activity has a focused view to hide the keyboard from; other contexts do
		// nothing.
		if (context instanceof Activity) {
			View focus = ((Activity) context).getCurrentFocus();
			if (focus == null) {
				// Without a focused view, the decor view still supplies the window token needed
				// for hiding.
				focus = ((Activity) context).getWindow().getDecorView();
			}
			hide(context, focus);
		}
	}

	public static void hiddenSoftInputForm(Context context, EditText editText) {
		hide(context, editText);
	}

	/** 隐藏对话框里的软键盘 */
	public static void hiddenSoftInputForm(Dialog dialog, Context context) {
		if (dialog == null || dialog.getWindow() == null) {
			return;
		}
		View focus = dialog.getCurrentFocus();
		hide(context, focus != null ? focus : dialog.getWindow().getDecorView());
	}

	private static void hide(Context context, View view) {
		// A null context or view makes hiding a no-op.
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 弹出软键盘 */
	public static void showSoftInputForm(Context context, EditText editText) {
		if (context == null || editText == null) {
			return;
		}
		// Focus is requested first so that the keyboard targets this field.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 图片加载级别：wifi 下全量加载；移动网络下按"加载图片"设置（IsLoadImg，默认开），关掉时只用磁盘缓存
	 */
	public static LoadLevel getImageRequestLevel(Context context) {
		// A null context is never wifi, and SharePrefs then falls back to the last remembered
		// context. With wifi off and IsLoadImg false, only disk-cached images load.
		if (isWifiEnable(context) || SharePrefs.get(context, "IsLoadImg", true)) {
			return LoadLevel.FULL_FETCH;
		}
		return LoadLevel.DISK_CACHE;
	}
}
