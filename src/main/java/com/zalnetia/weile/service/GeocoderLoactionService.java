/*
 * Started service that reverse-geocodes one coordinate with the AMap search API and writes the
 * resulting province, city, district, township and region id into static fields of
 * WeiLeApplication. onStartCommand reads lat, lon and AdCode from the intent, builds a fresh
 * GeocodeSearch with this service as listener, and fires an asynchronous query.
 * onRegeocodeSearched receives the answer and then stops the service whether or not the lookup
 * succeeded. The adCode field carries the intent value across to that callback.
 */
package com.zalnetia.weile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.utils.RegionUtils;

import java.util.HashMap;

public class GeocoderLoactionService extends Service implements
		OnGeocodeSearchListener {

	private LatLonPoint location;
	private GeocodeSearch geocoder;
	private String adCode;

	public void reverseGeocode(LatLonPoint point) {
		// Asks for the address within radius 200 of the point in the AMap coordinate system.
		// geocoder must already be set by onStartCommand, and the answer arrives later in
		// onRegeocodeSearched, not as a return value.
		RegeocodeQuery query = new RegeocodeQuery(point, 200,
				GeocodeSearch.AMAP);
		geocoder.getFromLocationAsyn(query);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 0 counts as success; any other code skips all updates but still reaches
		// stopSelf below.
		if (rCode == 0) {
			if (result != null
					&& result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// Keys 1, 2 and 3 hold the province, city and district-level names for
				// RegionUtils.getAddressName; empty parts are left out rather than stored as empty
				// strings.
				HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
				if (!TextUtils.isEmpty(result.getRegeocodeAddress()
						.getProvince())) {
					WeiLeApplication.province = result.getRegeocodeAddress()
							.getProvince();
					hashMap.put(1, result.getRegeocodeAddress().getProvince());
				}
				if (!TextUtils
						.isEmpty(result.getRegeocodeAddress().getCity())) {
					WeiLeApplication.city = result.getRegeocodeAddress().getCity();
					hashMap.put(2, result.getRegeocodeAddress().getCity());
				}
				if (!TextUtils.isEmpty(result.getRegeocodeAddress()
						.getDistrict())) {
					WeiLeApplication.district = result.getRegeocodeAddress()
							.getDistrict();
					hashMap.put(3, result.getRegeocodeAddress().getDistrict());
				}
				if (!TextUtils.isEmpty(result.getRegeocodeAddress()
						.getTownship())) {
					WeiLeApplication.township = result.getRegeocodeAddress()
							.getTownship();
					// 没有区县时用乡镇代替
					if (TextUtils.isEmpty(result.getRegeocodeAddress().getDistrict())) {
						// For example, a result with a township but an empty district puts the
						// township under key 3, while WeiLeApplication.district keeps its earlier
						// value.
						hashMap.put(3, result.getRegeocodeAddress().getTownship());
					}
				}
				if (!TextUtils.isEmpty(RegionUtils
						.getAddressName(hashMap))) {
					// The region id is computed only when the map yields a non-empty address name,
					// and it combines the adCode from the starting intent with the township.
					int adCodeNums = RegionUtils.get().parseRegionId(adCode,
							result.getRegeocodeAddress().getTownship());
					WeiLeApplication.regionId = adCodeNums;
				}
			}

		}
		this.stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Missing extras fall back to -1000, which lies outside any valid latitude or longitude,
		// and that point is still sent to the geocoder.
		double lat = intent.getDoubleExtra("lat", -1000);
		double lon = intent.getDoubleExtra("lon", -1000);
		adCode = intent.getStringExtra("AdCode");
		location = new LatLonPoint(lat, lon);
		geocoder = new GeocodeSearch(this);
		geocoder.setOnGeocodeSearchListener(this);

		reverseGeocode(location);
		// If the process is killed before stopSelf, the system restarts the service with the same
		// intent, so the lookup runs again.
		return Service.START_REDELIVER_INTENT;
	}

}
