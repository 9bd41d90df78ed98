package com.zalnetia.weile.activity.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.db.ActivityTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 定位: the device's position through android.location.LocationManager. Keeps the last fix,
 * resolves its address with the Geocoder and its city and district ids from the region
 * database, and copies it to WeiLeApplication's location fields. Listeners are called on the
 * main thread.
 */
public class LocationHelper {

	/** 一次定位最多等待的时间 */
	private static final long LOCATE_TIMEOUT = 20 * 1000L;

	private static LocationHelper instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile LocationInfo locationInfo = new LocationInfo();

	/**
	 * 定位结果回调. onLocateFailed gets the last known location, which may hold no fix.
	 */
	public interface LocationListener {
		void onLocated(LocationInfo info);

		void onLocateFailed(LocationInfo info);
	}

	public static synchronized LocationHelper getInstance() {
		if (instance == null) {
			instance = new LocationHelper();
		}
		return instance;
	}

	public static LocationHelper getConnectionManager() {
		return getInstance();
	}

	private Context getContext() {
		return WeiLeApplication.instance;
	}

	/* ---------- last known location ---------- */

	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

	public LocationInfo getLocation() {
		return locationInfo;
	}

	public LocationInfo getCachedLocation() {
		return locationInfo;
	}

	public LocationInfo getCurrentCity() {
		return locationInfo;
	}

	public LocationInfo getRegion() {
		return locationInfo;
	}

	public static double getLatitude() {
		return getInstance().locationInfo.getLatitude();
	}

	public static double getLongitude() {
		return getInstance().locationInfo.getLongitude();
	}

	public static String getAddress() {
		return getInstance().locationInfo.getAddress();
	}

	public static String getCityName() {
		return getInstance().locationInfo.getCityName();
	}

	/**
	 * 是否已有定位结果
	 */
	public boolean isLocationValid() {
		return locationInfo.hasFix();
	}

	/**
	 * 已有的定位结果是否在 maxAge 毫秒之内
	 */
	public boolean isCacheValid(long maxAge) {
		LocationInfo info = locationInfo;
		return info.hasFix() && System.currentTimeMillis() - info.getTime() <= maxAge;
	}

	/* ---------- locating ---------- */

	/**
	 * 定位一次. A fix younger than maxAge ms is reported at once; otherwise a new fix is asked
	 * from the enabled providers, minDistance being passed on to them.
	 */
	public void requestLocation(long maxAge, float minDistance, LocationListener listener) {
		if (maxAge > 0 && isCacheValid(maxAge)) {
			postResult(listener, true);
			return;
		}
		new FixRequest(minDistance, listener, true, 0).start();
	}

	/**
	 * 重新定位一次, whatever fix is held.
	 */
	public void requestLocation(LocationListener listener) {
		requestLocation(0, 0, listener);
	}

	public void locate(long maxAge, float minDistance, LocationListener listener) {
		requestLocation(maxAge, minDistance, listener);
	}

	public void locate(LocationListener listener) {
		requestLocation(listener);
	}

	public void startLocate(LocationListener listener) {
		requestLocation(listener);
	}

	public void startLocating(LocationListener listener) {
		requestLocation(listener);
	}

	/**
	 * 按参数定位: with interval 0 one fix is made; otherwise updates keep coming every interval
	 * ms / distance m and each one is reported.
	 */
	public void start(LocationOptions options, LocationListener listener) {
		new FixRequest(options.getDistance(), listener, options.isEnabled(), options.getMode(),
				options.getInterval()).start();
	}

	/**
	 * Stores a new fix: coordinates at once, then the address from the Geocoder and the ids and
	 * codes from the region database. May block on the Geocoder; call it off the main thread.
	 */
	public LocationInfo update(Location location) {
		LocationInfo info = new LocationInfo();
		info.setLatitude(location.getLatitude());
		info.setLongitude(location.getLongitude());
		info.setTime(System.currentTimeMillis());
		resolvePlace(info);
		locationInfo = info;

		WeiLeApplication.latitude = info.getLatitude();
		WeiLeApplication.longitude = info.getLongitude();
		if (!TextUtils.isEmpty(info.getProvince())) {
			WeiLeApplication.province = info.getProvince();
		}
		if (!TextUtils.isEmpty(info.getCityName())) {
			WeiLeApplication.city = info.getCityName();
			WeiLeApplication.cityName = info.getCityName();
		}
		if (!TextUtils.isEmpty(info.getDistrict())) {
			WeiLeApplication.district = info.getDistrict();
		}
		if (!TextUtils.isEmpty(info.getStreet())) {
			WeiLeApplication.township = info.getStreet();
		}
		if (!TextUtils.isEmpty(info.getAddress())) {
			WeiLeApplication.user_current_location = info.getCityName() + " " + info.getAddress();
		}
		return info;
	}

	private void resolvePlace(LocationInfo info) {
		Context context = getContext();
		if (context == null) {
			return;
		}
		try {
			if (Geocoder.isPresent()) {
				List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(
						info.getLatitude(), info.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					Address address = list.get(0);
					info.setProvince(address.getAdminArea());
					info.setCityName(address.getLocality());
					info.setDistrict(address.getSubLocality());
					info.setStreet(address.getThoroughfare());
					info.setAddress(address.getMaxAddressLineIndex() >= 0 ? address
							.getAddressLine(0) : address.getFeatureName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(info.getCityName())) {
			ActivityTracker regions = new ActivityTracker(context);
			info.setCityId(regions.getIdByName(info.getCityName()));
			info.setCityCode(regions.getRegionCode(info.getCityId()));
			if (!TextUtils.isEmpty(info.getDistrict())) {
				info.setRegionId(regions.getIdByName(info.getDistrict()));
				info.setRegionCode(regions.getRegionCode(info.getRegionId()));
			}
		}
	}

	private void postResult(final LocationListener listener, final boolean located) {
		if (listener == null) {
			return;
		}
		final LocationInfo info = locationInfo;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (located) {
					listener.onLocated(info);
				} else {
					listener.onLocateFailed(info);
				}
			}
		});
	}

	/**
	 * One request to the LocationManager: registers with the chosen providers, and for a single
	 * fix gives up after LOCATE_TIMEOUT.
	 */
	private class FixRequest extends SimpleLocationListener implements Runnable {
		private final float minDistance;
		private final LocationListener listener;
		private final boolean useGps;
		private final int mode;
		private final long interval;
		private LocationManager manager;
		private boolean finished;

		FixRequest(float minDistance, LocationListener listener, boolean useGps, int mode) {
			this(minDistance, listener, useGps, mode, 0);
		}

		FixRequest(float minDistance, LocationListener listener, boolean useGps, int mode,
				long interval) {
			this.minDistance = minDistance;
			this.listener = listener;
			this.useGps = useGps;
			this.mode = mode;
			this.interval = interval;
		}

		void start() {
			Context context = getContext();
			manager = context == null ? null : (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = new ArrayList<String>();
			if (manager != null) {
				for (String provider : manager.getProviders(true)) {
					if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
						continue;
					}
					boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
					if ((gps && useGps) || (!gps && mode == 0)) {
						providers.add(provider);
					}
				}
			}
			try {
				for (String provider : providers) {
					manager.requestLocationUpdates(provider, interval, minDistance, this,
							Looper.getMainLooper());
				}
			} catch (SecurityException e) {
				e.printStackTrace();
				manager.removeUpdates(this);
				providers.clear();
			}
			if (providers.isEmpty()) {
				finished = true;
				postResult(listener, false);
			} else if (interval <= 0) {
				mainHandler.postDelayed(this, LOCATE_TIMEOUT);
			}
		}

		/** 定位超时 */
		@Override
		public void run() {
			if (!finished) {
				finished = true;
				manager.removeUpdates(this);
				postResult(listener, false);
			}
		}

		@Override
		public void onLocationChanged(final Location location) {
			if (finished) {
				return;
			}
			if (interval <= 0) {
				finished = true;
				mainHandler.removeCallbacks(this);
				manager.removeUpdates(this);
			}
			new Thread() {
				@Override
				public void run() {
					update(location);
					postResult(listener, true);
				}
			}.start();
		}
	}
}
