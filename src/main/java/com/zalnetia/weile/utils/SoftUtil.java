/*
 * Adds and removes a home-screen launcher shortcut to the calling activity through launcher
 * broadcasts. A KEY_LABEL_LAUNCHER preference flag makes addShortcut broadcast only while the flag
 * is false, and removeShortcut clears it again. A private helper lists installed packages,
 * dropping either a fixed list of package names or those installed under /system/.
 */
package com.zalnetia.weile.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalnetia.weile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

// 添加快捷方式
public class SoftUtil {
	
	public static final int MODIFY_LAUNCHER_CODE = 0x26;
	
	/**
	 * Package names dropped by getInstallSoftData when ignoreSystemSoft is true; matching is an
	 * exact string comparison through List.contains.
	 */
	private static String[] IGNORE_PACKAGES = {
		"com.android.soundrecorder", "com.android.sdksetup",
		"com.android.launcher", "com.android.defcontainer",
		"com.android.quicksearchbox", "com.android.contacts",
		"com.android.inputmethod.latin", "com.android.phone",
		"com.android.calculator2", "com.android.htmlviewer",
		"com.android.browser", "com.android.customlocale",
		"com.android.music", "com.android.netspeed",
		"com.example.android.livecubes",
		"com.android.providers.downloads.ui",
		"com.android.providers.userdictionary",
		"com.android.inputmethod.pinyin", "android.tts",
		"com.android.mms", "com.android.providers.media",
		"com.android.certinstaller", "com.example.android.apis",
		"com.android.fallback", "com.android.gesture.builder",
		"com.android.gallery", "com.android.settings",
		"com.android.providers.contacts", "com.android.protips",
		"com.android.providers.applications", "com.android.providers.drm",
		"com.example.android.softkeyboard", "com.android.systemui",
		"com.android.term", "com.android.wallpaper.livepicker",
		"com.android.speechrecorder", "com.android.development",
		"com.android.packageinstaller", "com.android.providers.telephony",
		"com.android.providers.subscribedfeeds", "com.android.camera",
		"com.svox.pico", "jp.co.omronsoft.openwnn", "com.android.email",
		"com.android.deskclock", "com.android.spare_parts",
		"com.android.providers.settings", "com.android.providers.downloads",
		"com.android.server.vpn" };

	
	/**
	 * 创建快捷方式
	 */
	public static void addShortcut(Activity activity) {
		if (activity == null) {
			return;
		}
		// Once the flag is true, later calls only log until removeShortcut sets it back to false.
		boolean bl = PreferenceUtil.getBoolean(activity, "KEY_LABEL_LAUNCHER");
		LogUitl.SystemOut("=====bl======="+bl);
		String str = PreferenceUtil.getString(activity, "BUSINESS_CARD", "bbbb");
		LogUitl.SystemOut("===88888===str======"+str);
		if (bl) {
			LogUitl.LogD("SoftUtil", "addShortcut");
		} else {
	    	
			 Intent shortcut = new Intent(
					 "com.android.launcher.action.INSTALL_SHORTCUT");

			 // 快捷方式名称
			 shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					 activity.getString(R.string.app_name));
			 shortcut.putExtra("duplicate", false); // 不允许重复创建

			 Intent intent = new Intent(Intent.ACTION_MAIN);
			 intent.addCategory(Intent.CATEGORY_LAUNCHER);
			 // The launch target is the package name plus getLocalClassName(); e.g. package
			 // com.zalnetia.weile with local name ui.Main gives com.zalnetia.weile.ui.Main, so the
			 // activity class must sit under the app package.
			 ComponentName mComponentName = new ComponentName(
					 activity.getPackageName(), activity.getPackageName() + "."
					 + activity.getLocalClassName());
			 intent.setComponent(mComponentName);

			 shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			 // 快捷方式的图标
			 Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
					 .fromContext(activity, R.drawable.logo);
			 shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

			 activity.sendBroadcast(shortcut);
			 
			// The flag is written only after the broadcast, and BUSINESS_CARD changes from its
			// bbbb default to aaaa, which the next call logs.
			PreferenceUtil.putBoolean(activity, "KEY_LABEL_LAUNCHER", true);
			PreferenceUtil.putString(activity, "BUSINESS_CARD", "aaaa");
			LogUitl.LogD("SoftUtil",
					"after addShortcut : " + new Date(System.currentTimeMillis()).toLocaleString());
		}

	}

	/**
	 * 获取已经安装软件列表数据
	 * 
	 * @param context
	 * @param ignoreSystemSoft
	 *            是否忽略系统软件
	 * @return 已经安装软件列表数据
	 */
	private static List<PackageInfo> getInstallSoftData(Context context,
			boolean ignoreSystemSoft) {
		PackageManager pm = context.getPackageManager();

		List<PackageInfo> packages = null;
		try {
			// Any exception from listing packages is swallowed, leaving packages null and the
			// result an empty list rather than null.
			packages = Collections.synchronizedList(pm.getInstalledPackages(0));
		} catch (Exception e1) {
		}

		List<PackageInfo> tempDatas = Collections
				.synchronizedList(new ArrayList<PackageInfo>());

		if (packages != null) {
			// With ignoreSystemSoft true, only the names in IGNORE_PACKAGES are dropped; otherwise
			// every package whose sourceDir starts with /system/ is dropped.
			if (ignoreSystemSoft) {
				List<String> ignoreList = Arrays.asList(IGNORE_PACKAGES);
				for (PackageInfo info : packages) {
					if (!ignoreList.contains(info.packageName)) {
						tempDatas.add(info);
					}
				}
			} else {
				for (PackageInfo info : packages) {
					if (info.applicationInfo.sourceDir.startsWith("/system/")) {
						continue;
					}
					tempDatas.add(info);
				}
			}
		}

		return tempDatas;
	}
    
	/**移出快捷方式 
	*/
	public static void removeShortcut(Activity activity) {
		if (activity == null) {
			return;
		}
		// Uses the same name and launch-component intent as addShortcut, so both broadcasts
		// describe one shortcut.
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");

		 shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				 activity.getString(R.string.app_name));

		Intent behavior = new Intent(Intent.ACTION_MAIN);
		behavior.addCategory(Intent.CATEGORY_LAUNCHER);
		 ComponentName mComponentName = new ComponentName(
				 activity.getPackageName(), activity.getPackageName() + "."
						 + activity.getLocalClassName());
				 behavior.setComponent(mComponentName);
		
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, behavior);

		activity.sendBroadcast(shortcut); 
		// Clearing the flag lets the next addShortcut call broadcast again, while BUSINESS_CARD is
		// left as it was.
		PreferenceUtil.putBoolean(activity, "KEY_LABEL_LAUNCHER", false);
	}
}
