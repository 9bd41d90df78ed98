/*
 * Keeps the chosen city and district in memory through one shared instance and writes each change
 * through to SharePrefs. Getters load the stored values the first time they are read, using the
 * application instance, and initFromSp forces a reload. The change-city flags live only in memory
 * and start false in a new process.
 */
package com.zalnetia.weile.utils;

import android.content.Context;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.utils.system.SharePrefs;

/**
 * 用户选择的城市与区县。保存在 SharePrefs（UserLastSelectCityId / CityName / RegionId / RegionName），
 * 内存中缓存一份；另有几个页面间传递的"城市已切换"标记。
 */
public class UserCityCacher {

	public static final String KEY_CITY_ID = "UserLastSelectCityId";
	public static final String KEY_CITY_NAME = "UserLastSelectCityName";
	public static final String KEY_REGION_ID = "UserLastSelectRegionId";
	public static final String KEY_REGION_NAME = "UserLastSelectRegionName";

	/**
	 * Created on the first getCityCacher call. The method is synchronized, so threads share one
	 * instance.
	 */
	private static UserCityCacher cacher;

	/**
	 * False until the stored values are read or a city is set. While it is false, each getter
	 * tries to load.
	 */
	private boolean loaded;
	private String cityId;
	private String cityName;
	private String regionId;
	private String regionName;
	private boolean userWantLocation;
	private boolean homePageChangeCity;
	private boolean leshopHomePageChangeCity;

	private UserCityCacher() {
	}

	public static synchronized UserCityCacher getCityCacher() {
		if (cacher == null) {
			cacher = new UserCityCacher();
		}
		return cacher;
	}

	/** 从 SharePrefs 重新读入 */
	public void initFromSp(Context context) {
		// A key missing from storage reads as null, which getCityId reports as no city chosen.
		cityId = SharePrefs.get(context, KEY_CITY_ID, (String) null);
		cityName = SharePrefs.get(context, KEY_CITY_NAME, (String) null);
		regionId = SharePrefs.get(context, KEY_REGION_ID, (String) null);
		regionName = SharePrefs.get(context, KEY_REGION_NAME, (String) null);
		loaded = true;
	}

	private void ensureLoaded() {
		// If the application instance is not yet set, nothing loads and the getters return null.
		// Loading is tried again on the next call.
		if (!loaded && WeiLeApplication.instance != null) {
			initFromSp(WeiLeApplication.instance);
		}
	}

	/** 保存城市 */
	public void setCityInfo(Context context, String id, String name) {
		// Memory is updated before storage, so getters see the new city at once.
		cityId = id;
		cityName = name;
		loaded = true;
		SharePrefs.set(context, KEY_CITY_ID, id);
		SharePrefs.set(context, KEY_CITY_NAME, name);
	}

	/** 保存区县（null 表示整个城市） */
	public void setRegionInfo(Context context, String id, String name) {
		regionId = id;
		regionName = name;
		SharePrefs.set(context, KEY_REGION_ID, id);
		SharePrefs.set(context, KEY_REGION_NAME, name);
	}

	/** 没有选过城市时为 null */
	public String getCityId() {
		ensureLoaded();
		return cityId;
	}

	public String getCityName() {
		ensureLoaded();
		return cityName;
	}

	public String getRegionId() {
		ensureLoaded();
		return regionId;
	}

	/** 用户主动要求定位（点了"定位"） */
	public void setUserWantLocation(boolean want) {
		userWantLocation = want;
	}

	public boolean isHomePageChangeCity() {
		return homePageChangeCity;
	}

	public void setHomePageChangeCity(boolean changed) {
		homePageChangeCity = changed;
	}

	public boolean isLeshopHomePageChangeCity() {
		return leshopHomePageChangeCity;
	}

	public void setLeshopHomePageChangeCity(boolean changed) {
		leshopHomePageChangeCity = changed;
	}
}
