package com.zalnetia.weile.application;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.SimpleLocationListener;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.system.SystemVal;
import com.zalnetia.weile.utils.ImageLoaderUtil;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微乐应用. Holds the app-wide context, the stack of open screens and the last known position.
 */
public class WeiLeApplication extends Application {

	/** 应用实例，onCreate 时设置 */
	public static WeiLeApplication instance;
	public static WeiLeApplication app;
	public static WeiLeApplication weiLeCtx;
	public static Context appContext;
	public static Context context;

	/** 最近一次定位的经纬度，未定位时为0 */
	public static double latitude;
	public static double longitude;
	/** 当前位置描述: 城市名 + 空格 + 地址 */
	public static String user_current_location = "";
	public static String cityName = "";
	public static String province;
	public static String city;
	public static String district;
	public static String township;
	public static int regionId;

	/** 渠道名称，对应配置里 "other" 一项 */
	public static String channelName = "other";

	/** 偏好名称列表，供偏好搜索使用 */
	public static List<String> preferenceNames = new ArrayList<String>();

	/** 内存数据缓存，进入主页时清空 */
	public static Map<String, Object> dataCache = new HashMap<String, Object>();

	/** 打开的Activity栈；各个字段指向同一个栈 */
	public ActivityStack activityManager;
	public ActivityStack activityStack;
	public ActivityStack activityTracker;
	public ActivityStack appManager;
	public ActivityStack c_3;

	private LocationListener myLocationListener;

	/**
	 * 定位结果回调
	 */
	public interface OnLocationSucceedCallBack {
		void OnLocationResult(boolean islocation);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		app = this;
		weiLeCtx = this;
		appContext = getApplicationContext();
		context = getApplicationContext();

		activityManager = new ActivityStack();
		activityStack = activityManager;
		activityTracker = activityManager;
		appManager = activityManager;
		c_3 = activityManager;

		DeviceConfig.init(this);
		SystemVal.init();
		ImageLoaderUtil.configImageLoader();
	}

	/**
	 * 登录后初始化用户目录，并让缓存按登录用户重新打开
	 */
	public void initAfterLogin() {
		CachePaths.ensureUserCacheDir();
		CacheManager.clearInstance();
	}

	/**
	 * 注销后清除内存中的用户数据
	 */
	public void clearUserData() {
		UserInfoManager.clearUserInfo();
		CacheManager.clearInstance();
		dataCache.clear();
		SystemVal.sessionID = "";
		SystemVal.authKey = "";
	}

	/**
	 * 开始持续定位; each fix updates latitude/longitude and the location text, then calls back
	 * with true. Without an enabled provider the callback gets false at once.
	 */
	public void enableMyLocation(long minTime, float minDistance,
			final OnLocationSucceedCallBack callBack) {
		disableMyLocation();
		myLocationListener = new SimpleLocationListener() {
			@Override
			public void onLocationChanged(final Location location) {
				// The address lookup may block, so the fix is stored off the main thread and
				// the callback comes back on it.
				new Thread() {
					@Override
					public void run() {
						LocationHelper.getInstance().update(location);
						if (callBack != null) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									callBack.OnLocationResult(true);
								}
							});
						}
					}
				}.start();
			}
		};
		if (!requestLocation(minTime, minDistance, myLocationListener)) {
			myLocationListener = null;
			if (callBack != null) {
				callBack.OnLocationResult(false);
			}
		}
	}

	/**
	 * 停止持续定位
	 */
	public void disableMyLocation() {
		if (myLocationListener != null) {
			removeLocationUpdates(myLocationListener);
			myLocationListener = null;
		}
	}

	/**
	 * Registers the listener with every enabled provider. Returns false when no provider is
	 * enabled or location access is refused.
	 */
	public boolean requestLocation(long minTime, float minDistance, LocationListener listener) {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager == null || listener == null) {
			return false;
		}
		boolean registered = false;
		try {
			for (String provider : manager.getProviders(true)) {
				manager.requestLocationUpdates(provider, minTime, minDistance, listener,
						Looper.getMainLooper());
				registered = true;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			manager.removeUpdates(listener);
			registered = false;
		}
		return registered;
	}

	public void removeLocationUpdates(LocationListener listener) {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager != null && listener != null) {
			manager.removeUpdates(listener);
		}
	}
}
