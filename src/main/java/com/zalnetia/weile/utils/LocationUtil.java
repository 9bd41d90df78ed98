/*
 * Refreshes the device location only when LocationHelper's cached fix is too old. A younger fix
 * returns at once; otherwise one request is started and its listener only logs the outcome.
 */
package com.zalnetia.weile.utils;

import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;

/** 请求前刷新定位 */
public class LocationUtil {

	/** 定位结果超过这个时间（毫秒）才重新定位 */
	public static final long MAX_AGE = 10 * 60 * 1000L;

	/** 已有的定位过旧时发起一次定位，结果由 LocationHelper 保存 */
	public static void location() {
		LocationHelper helper = LocationHelper.getInstance();
		// MAX_AGE is 600,000 ms, so repeated calls within ten minutes of a valid fix send no
		// request at all.
		if (helper.isCacheValid(MAX_AGE)) {
			return;
		}
		// The same MAX_AGE is passed on as the request's own age limit, so the fix it accepts
		// matches the freshness checked above.
		helper.requestLocation(MAX_AGE, 0, new LocationHelper.LocationListener() {
			@Override
			public void onLocated(LocationInfo info) {
				LogUitl.LogD("LocationUtil", "located");
			}

			@Override
			public void onLocateFailed(LocationInfo info) {
				LogUitl.LogD("LocationUtil", "locate failed");
			}
		});
	}
}
