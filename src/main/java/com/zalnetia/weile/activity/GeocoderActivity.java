/*
 * Shows an AMap 2D map with two buttons. One geocodes a fixed place name in the city given by the
 * "010" code; the other reverse-geocodes the fixed defaultPoint. Each button opens a progress
 * dialog and starts an async query. The results come back in onGeocodeSearched or
 * onRegeocodeSearched, which close the dialog, move the camera to zoom 15, place one of the two
 * markers and show the result in a toast. The activity's lifecycle calls are forwarded to the
 * MapView, and the search listener is removed in onDestroy.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.RegionUtils;

import java.util.HashMap;

/**
 * 提供将经纬度坐标转换成地址或将地址转换成经纬度两种查询
 */
public class GeocoderActivity extends Activity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

	private MapView mapView;
	private AMap aMap;

	/**
	 * The geocode result moves startMarker, and the reverse-geocode point moves endMarker. Their
	 * different hues set the two apart on the map.
	 */
	private Marker startMarker;
	private Marker endMarker;
	private GeocodeSearch geocodeSearch;
	/**
	 * Holds only the most recent geocode or reverse-geocode text.
	 */
	private String resultText;

	// 逆地理编码使用的默认坐标
	private LatLonPoint defaultPoint = new LatLonPoint(22.9, 113.9);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geocoder_activity);
		mapView = (MapView) findViewById(R.id.map);
		// Must get the saved state before initMap calls getMap.
		mapView.onCreate(savedInstanceState);
		initMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once the listener is cleared, an async result that arrives late no longer calls back
		// into this destroyed activity.
		geocodeSearch.setOnGeocodeSearchListener(null);
		dismissProgress();
		mapView.onDestroy();
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The map and both markers are made only once per activity instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			startMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.defaultMarker(240.0f)));
			endMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.defaultMarker(0.0f)));
		}
		((Button) findViewById(R.id.geoButton)).setOnClickListener(this);
		((Button) findViewById(R.id.regeoButton)).setOnClickListener(this);
		geocodeSearch = new GeocodeSearch(this);// 实例化一个GeocodeSearch对象
		geocodeSearch.setOnGeocodeSearchListener(this);// 设置回调监听事件
		// The dialog is built here. The null initializer at its declaration runs at construction,
		// before onCreate, so it does not undo this.
		progDialog = new ProgressDialog(this);
	}

	/**
	 * 实现按钮点击监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.regeoButton:
			regeocode(defaultPoint);// 经纬度坐标转换成地址
			break;
		case R.id.geoButton:
			geocode("方恒国际中心");// 由地址转换成经纬度
			break;
		default:
			break;
		}
	}

	private ProgressDialog progDialog = null;

	/**
	 * Sets the dialog up again on every call. Because it is cancelable, Back closes the dialog but
	 * not the query, whose callback still runs later.
	 */
	public void showProgress() {
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在获取地址");
		progDialog.show();
	}

	/**
	 * Converts between the search SDK's point type and the map SDK's point type; a null argument
	 * fails when its latitude is read.
	 */
	static public LatLng toLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	// 经纬度坐标转换成地址方法
	public void regeocode(LatLonPoint point) {
		showProgress();
		RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");// 第一个参数表示一个LatLonPoint，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocodeSearch.getFromLocationAsyn(query);// 异步查询逆地理编码结果
	}

	// 地址转换成经纬度坐标方法
	public void geocode(String name) {
		showProgress();
		GeocodeQuery query = new GeocodeQuery(name, "010");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode
		geocodeSearch.getFromLocationNameAsyn(query);// 异步查询地理编码结果
	}

	public void dismissProgress() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onGeocodeSearched(final GeocodeResult result, int rCode) {
		// The dialog is closed before any result code is checked, so it closes on failure too.
		dismissProgress();
		if (rCode == 0) {
			// Only the first match is used, even when the search returns several addresses.
			if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(address.getLatLonPoint()), 15));// 设置当前地图显示为当前位置

				startMarker.setPosition(toLatLng(address.getLatLonPoint()));
				resultText = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:" + address.getFormatAddress();
				Toast.makeText(this, resultText, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			// Codes other than 0, 27 and 32 show a toast that includes the raw code.
			Toast.makeText(this, "搜索失败,请检查网络连接!", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "key验证无效！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		dismissProgress();
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				resultText = result.getRegeocodeAddress().getFormatAddress() + "附近";
				// The camera and endMarker use defaultPoint, not the point given to regeocode. The
				// button always passes defaultPoint, so for now these are the same.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(defaultPoint), 15));// 设置当前地图显示为当前位置
				endMarker.setPosition(toLatLng(defaultPoint));

				LogUitl.SystemOut(result.toString());
				// Keys 1, 2 and 3 hold the province, city and district, and empty parts are left
				// out. For example, a result with no city gives only the keys 1 and 3.
				HashMap<Integer, String> addHashMap = new HashMap<Integer, String>();
				if (!TextUtils.isEmpty(result.getRegeocodeAddress().getProvince())) {
					addHashMap.put(1, result.getRegeocodeAddress().getProvince());
				}
				if (!TextUtils.isEmpty(result.getRegeocodeAddress().getCity())) {
					addHashMap.put(2, result.getRegeocodeAddress().getCity());
				}
				if (!TextUtils.isEmpty(result.getRegeocodeAddress().getDistrict())) {
					addHashMap.put(3, result.getRegeocodeAddress().getDistrict());
				}
				String addressName = RegionUtils.getAddressName(addHashMap);
				// The region name gets a toast only when non-empty. resultText is built above but
				// is not shown in this callback.
				if (!TextUtils.isEmpty(addressName)) {
					Toast.makeText(this, addressName, Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接!", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "key验证无效！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT).show();
		}
	}
}
