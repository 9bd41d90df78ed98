/*
 * Main tab host built on MainTabBaseActivity that keeps a static reference to its live instance.
 * onCreate registers a screen brightness receiver, syncs friend, black and discussion lists when
 * logged in, saves user info when the screen turns off, and watches connectivity only when image
 * loading is off. onStop checks whether the app process is still in the foreground. If it is not,
 * onStop marks needRefresh, and the next onStart refreshes the current child activity and requests
 * a location. onDestroy unregisters the receivers and the screen observer.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.image.load.core.LoadLevel;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.OfferwallUtil;
import com.zalnetia.weile.utils.ScreenObserver;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.common.GuidePageTool;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.WeileDialogFactory;

import java.util.List;

public class MainTabActivity extends MainTabBaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this object, so an
	 * older instance being destroyed does not clear a newer one.
	 */
	public static MainTabActivity instance;

	public ScreenBrightOrDarkReceiver brightnessReceiver; // 屏幕亮度接收器

	private ScreenObserver screenObserver;

	/**
	 * Null whenever it is not registered: checkLoginState creates and registers it, and
	 * refreshMessageBoxBadge unregisters and clears it.
	 */
	private NetworkStateReceiver networkReceiver;
	/**
	 * 是否需要在应用回到前台时刷新
	 */
	private boolean needRefresh;

	/**
	 * Its displayed flag lets the back key close the guide overlay before leaving the activity.
	 */
	private GuidePageTool guidePage = new GuidePageTool();

	/**
	 * 同步好友、黑名单、讨论组列表
	 */
	public static void selectTabFromIntent() {
		// Sends three requests for the current memberId. Only the discussion list reply is acted
		// on: a what of 901 refreshes the cached discussion groups, and the other two handlers
		// ignore their replies.
		IMRequestHelper.getFriendList(UserInfoManager.getUserInfo().memberId,
				10000, 1, new Handler());
		IMRequestHelper.getBlackList(UserInfoManager.getUserInfo().memberId,
				new Handler());

		IMRequestHelper.getDiscussionList(UserInfoManager.getUserInfo().memberId,
				1, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 901) {
							// 同步成功之后，更新缓存数据
							IMConnectionManager.syncDiscussionGroups();
						}
						super.handleMessage(msg);
					}
				});
	}

	/**
	 * 保存用户信息
	 */
	private void showLoginDialog() {

		// Only saves the user info; it runs when the screen turns off and when onStop finds the
		// app no longer in the foreground.
		UserInfoManager.saveUserInfo();

	}

	/**
	 * 刷新App在前台的业务信息，包括当前页面信息
	 */
	private void refreshOnForeground() {
		// Failures here are caught, so the location request below still runs.
		try {
			// 刷新当前Activity的信息
			Activity activity = getLocalActivityManager()
					.getCurrentActivity();
			if (activity != null && activity instanceof BaseActivity) {
				BaseActivity base = (BaseActivity) activity;
				base.onOnReShowFromBackgroud();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadAdsOnForeground();
	}

	private void loadAdsOnForeground() {

		try {
			LocationHelper helper = LocationHelper.getInstance();

			// Both callbacks are empty; the result is not used in this class.
			helper.requestLocation(0, 2, new LocationHelper.LocationListener() {

				@Override
				public void onLocated(LocationInfo result) {
				}

				@Override
				public void onLocateFailed(LocationInfo result) {
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void selectTab(int selectTag) {
		// 根据不同标签选中显示的不同页面
		switch (selectTag) {
		case 1:
			homeRadio.setChecked(true);
			break;
		case 2:
			cardPackRadio.setChecked(true);
			break;
		case 3:
			cardPackRadio.setChecked(true);
			break;
		case 4:
			friendRadio.setChecked(true);
			break;
		case 5:
			moreRadio.setChecked(true);
			break;
		case 6:
			shopRadio.setChecked(true);
			break;
		}
	}

	/**
	 * 判断当前应用是否在前台运行
	 */
	@SuppressWarnings("deprecation")
	public boolean refreshNoReadMsgBadge() {
		// Returns true only if a running process named exactly as the package has
		// IMPORTANCE_FOREGROUND. A null process list, or a process with a different name, gives
		// false.
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> runningList = activityManager
				.getRunningAppProcesses();
		if (runningList != null) {
			for (RunningAppProcessInfo processInfo : runningList) {
				if (processInfo.processName.equals(packageName)) {
					if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * 开启网络监听
	 */
	public void checkLoginState() {

		LogUitl.SystemOut("开启网络状态监听");

		// Reuses an existing receiver object but registers it again on each call.
		if (networkReceiver == null) {

			networkReceiver = new NetworkStateReceiver();
		}

		IntentFilter filter = new IntentFilter();

		// 监听网络
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
	}

	/**
	 * 取消网络监听
	 */
	public void refreshMessageBoxBadge() {
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);

			networkReceiver = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		brightnessReceiver = new ScreenBrightOrDarkReceiver(); // 屏幕亮度接收器
		IntentFilter brightnessFilter = new IntentFilter();
		brightnessFilter.addAction("weile_action_screen_bright_or_dark");
		brightnessFilter.addAction("android.intent.action.SCREEN_OFF");
		brightnessFilter.addAction("android.intent.action.SCREEN_ON");
		IntentFilter bugFilter = new IntentFilter(
				"com.zalnetia.weile.ConnectAccountSwitchLink");
		// Receives the custom brightness action and screen on/off broadcasts.
		registerReceiver(brightnessReceiver, brightnessFilter);

		// 已登录则同步联系人列表
		if (LoginUtil.hasLogin()) {
			selectTabFromIntent();
		}

		// 监听手机的亮屏与锁屏操作
		screenObserver = new ScreenObserver(this);
		// 开启监听
		screenObserver
				.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

					@Override
					public void onScreenOff() {
						showLoginDialog();
					}

					@Override
					public void onScreenOn() {
					}

				});

		// 获取是否加载图片
		boolean loadImg = SharePrefs.get(MainTabActivity.this, "IsLoadImg",
				true);

		// The connectivity watch runs only when image loading is turned off.
		if (!loadImg) {
			// 开启网络状态监听
			checkLoginState();
		}
		StatsManager.fetchUploadConfig();
		if (LoginUtil.hasLogin()) {
			WeiLeApplication.instance.initAfterLogin();
		}
		
		guidePage.displayGuidePage(this, R.drawable.guide_home);

	}

	@Override
	protected void onDestroy() {
		LogUitl.SystemOut("MainTabActivity 销毁了");
		refreshMessageBoxBadge(); // 取消网络状态的监听
		try {
			if (brightnessReceiver != null) {
				unregisterReceiver(brightnessReceiver); // 取消亮度广播
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		screenObserver.stopScreenStateUpdate();

		OfferwallUtil.clean(this);

		// Cleared only if no newer MainTabActivity has replaced this one.
		if (instance == this) {
			instance = null;
		}

		super.onDestroy();
	}

	/**
	 * 网络状态接收器
	 */
	private class NetworkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The log text labels types 2, 3 and 4 as mobile network and 5 as Wi-Fi; any other
			// type changes nothing.
			int netType = TelephoneUtil.getNetWorkStatus(context);
			if (netType == 2 || netType == 3 || netType == 4) {
				LogUitl.SystemOut("网络状态 ------------- 手机网络");

				// On mobile, image loading still on prompts the spare-mode dialog; otherwise
				// images switch to disk cache only.
				if (SharePrefs.get(context, "IsLoadImg", true)) {
					WeileDialogFactory.createOpenSpareModeDialog(context)
							.show();
				} else {
					ImageLoaderHelper.init(LoadLevel.DISK_CACHE); // 设置加载图片缓存模式
				}
			} else if (netType == 5) {
				LogUitl.SystemOut("网络状态 ------------- wifi");

				ImageLoaderHelper.init(LoadLevel.FULL_FETCH); // 设置全载模式

			}
		}

	}

	/**
	 * 屏幕亮暗接收器
	 */
	public class ScreenBrightOrDarkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen on/off broadcasts change nothing. The custom action sets window alpha: extra
			// 1 or missing gives 0.5, 0 gives fully opaque, and other values do nothing.
			Window window = getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			if (intent.getAction().equals("android.intent.action.SCREEN_ON")
					|| intent.getAction().equals(
							"android.intent.action.SCREEN_OFF")) {
			} else {
				int action = intent.getIntExtra("ScreenBrightOrDark", 1);
				switch (action) {
				case 1:
					attributes.alpha = 0.5f;
					window.setAttributes(attributes);
					break;
				case 0:
					// 1.0表示完全不透明,0.0表示完全透明，0.5 表示半透明
					attributes.alpha = (float) 1.0;
					window.setAttributes(attributes);
					break;
				}
			}
		}

	}

	/**
	 * 应用安装与卸载接收器
	 */
	public class BootReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// For package broadcasts the data string is "package:" followed by the name, so
				// the first 8 characters are dropped.
				String packageName = intent.getDataString().substring(8);
				System.out.println("安装了新的应用---------------" + packageName);
				if (packageName.equals("com.zalnetia.weile")) {
					SharePrefs.set(WeiLeApplication.instance, "IsShowAnima",
							false);
				}
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the guide overlay open, back only closes it and the key is consumed.
			if (guidePage.displayed) {
				guidePage.closeGuidePage();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Set by onStop when the app went to the background; cleared after one refresh.
		if (needRefresh) {
			refreshOnForeground();
			needRefresh = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Runs only when the app process is no longer in the foreground, not when another activity
		// of the app covers this one.
		if (!refreshNoReadMsgBadge()) {
			needRefresh = true;

			LogUitl.SystemOut("app进入后台-----onStop");
			SharePrefs.set(this, "appIsRun", true);

			showLoginDialog();
		}
	}

}
