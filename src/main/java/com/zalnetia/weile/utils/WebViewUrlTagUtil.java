/*
 * Routes a URL from a WebView by the tag text it contains. decodeUrl URL-decodes the string first.
 * If it holds __weile__getUserInfo, the JSON after the tag says which of login, location and
 * address the page wants, and the answer goes back by loading a javascript: call to
 * __weile__setUserInfo. If it holds __weile__href and the WebView's current page is on the
 * AppConfig.baseUrl host, the JSON after the tag names an Activity class and extras to start.
 * Otherwise, or when decodeUrl catches an exception, the raw undecoded URL is loaded; all methods
 * are static and share no state.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.view.LoginCustomDialog;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUrlTagUtil {
	/**
	 * 获取用户类型数据后解析Url
	 * @param activity 要Start的Activity的parent
	 */
	public static void decodeUrl(final Context activity,WebView webView,String url){
		// The undecoded form is kept because both the plain load and the fallback load use the URL
		// exactly as the page sent it.
		final String rawUrl = url;
		try {
			url = URLDecoder.decode(url, "utf-8");
			// The user-info test runs before the href test, so a URL holding both tags is handled
			// only as a user-info request.
			final boolean isNeedUserInfo = isGetUserInfo(url);
			boolean isSkip = isSkip(url);
			if(isNeedUserInfo){
				boolean isNeedLogin = false;
				boolean isNeedLocation = false;
				boolean isNeedAddress = false;
				// This is null when the text after the tag is not valid JSON; the has call below
				// then throws, and the catch loads the raw URL instead.
				JSONObject needInfoJson = getNeedInfoJSON(url);
				
				// A missing key leaves its flag false.
				if(needInfoJson.has("login")) isNeedLogin = needInfoJson.getBoolean("login");
				if(needInfoJson.has("location")) isNeedLocation = needInfoJson.getBoolean("location");
				if(needInfoJson.has("address")) isNeedAddress = needInfoJson.getBoolean("address");
				
				// Login wins over location and address, but the login path still returns them,
				// because getDataJSON4JSON reads all three flags itself.
				if(isNeedLogin){
					showLogin(activity,webView,needInfoJson);
				}else{
					if(isNeedLocation || isNeedAddress){
						showLocation(activity,webView,needInfoJson);
					}
				}
			}else if(isSkip && isAppPage(webView.getUrl())){
				JSONObject dataJson = getSkipData(url);
				startSkip(activity, dataJson);
			}else{
				webView.loadUrl(rawUrl);
			}
		} catch(Exception e){
			e.printStackTrace();
			webView.loadUrl(rawUrl);
		}
	}
	
	/**
	 * 获得WebView标签中用到的数据
	 * @param needInfo 需要获取的数据
	 */
	private static JSONObject getDataJSON4JSON(WebView webView,JSONObject needInfo){
		JSONObject dataJson = null;
		try {
			dataJson = new JSONObject();
			boolean isNeedLogin = false;
			boolean isNeedLocation = false;
			boolean isNeedAddress = false;
			
			if(needInfo.has("login")) isNeedLogin = needInfo.getBoolean("login");
			if(needInfo.has("location")) isNeedLocation = needInfo.getBoolean("location");
			if(needInfo.has("address")) isNeedAddress = needInfo.getBoolean("address");
			
			// Session and key are added only when the page shown is on the app's own host, even if
			// login was requested.
			if(isNeedLogin && isAppPage(webView.getUrl())){
				dataJson.put("session", DeviceConfig.getSessionId());
				dataJson.put("key", DeviceConfig.getAuthKey());
			}
			if(isNeedLocation){
				dataJson.put("latitude", LocationHelper.getLatitude());
				dataJson.put("longitude", LocationHelper.getLongitude());
			}
			if(isNeedAddress){
				dataJson.put("cityId", LocationHelper.getInstance().getLocationInfo().getCityId());
				dataJson.put("cityName", LocationHelper.getInstance().getLocationInfo().getCityName());
			}
		} catch (JSONException e) {
			dataJson = null;
			e.printStackTrace();
		}
		return dataJson;
	}
	
	/**
	 * 获取需要的用户类型数据JSON
	 */
	private static JSONObject getNeedInfoJSON(String url){
		JSONObject needInfo = null;
		// The JSON starts one character past the end of the first tag, which skips a single
		// separator. For example, "x__weile__getUserInfo={\"location\":true}" gives
		// {"location":true}. If the tag ends the string, the start index passes the length and
		// substring throws.
		String jsonTemp = url.substring(url.indexOf("__weile__getUserInfo")+"__weile__getUserInfo".length()+1,url.length());
		try {
			needInfo = new JSONObject(jsonTemp);
		} catch (JSONException e) {
			needInfo = null;
			e.printStackTrace();
		}
		return needInfo;
	}
	
	/**
	 * 获取需要跳转的Activity
	 */
	private static JSONObject getSkipData(String url){
		JSONObject dataJson = null;
		// Uses the last href tag, not the first. Otherwise it extracts the JSON the same way as
		// getNeedInfoJSON.
		String jsonTemp = url.substring(url.lastIndexOf("__weile__href")+"__weile__href".length()+1,url.length());
		try {
			dataJson = new JSONObject(jsonTemp);
		} catch (JSONException e) {
			dataJson = null;
			e.printStackTrace();
		}
		return dataJson;
	}
	
	/**
	 * url中是否含有__weile__getUserInfo标签
	 */
	private static boolean isGetUserInfo(String url){
		// matches needs the whole string to fit, and . does not match line terminators, so a
		// decoded URL containing a newline fails this test.
		return Pattern.compile(".*__weile__getUserInfo.*").matcher(url).matches();
	}
	
	/**
	 * url中是否含有__weile__href标签
	 */
	private static boolean isSkip(String url){
		return Pattern.compile(".*__weile__href.*").matcher(url).matches();
	}
	
	/**
	 * 链接是否指向本应用的服务器(只比较主机名)
	 */
	public static boolean isAppPage(String url){
		// String.valueOf keeps null away from Uri.parse; a null page URL then has no host and
		// compares unequal.
		return Uri.parse(AppConfig.baseUrl).getHost().equalsIgnoreCase(Uri.parse(String.valueOf(url)).getHost());
	}
	
	/**
	 * 处理location/address请求, 把数据回传给页面
	 */
	private static void showLocation(Context activity,WebView webView,JSONObject needInfo){
		JSONObject dataJson = getDataJSON4JSON(webView,needInfo);
		// The JSON text is placed directly inside the JavaScript call as an object literal
		// argument.
		String url = "javascript:__weile__setUserInfo("+dataJson.toString()+")";
		webView.loadUrl(url);
	}
	
	
	/**
	 * 处理login请求, 未登录时先弹出登录框
	 */
	private static void showLogin(final Context activity,final WebView webView,final JSONObject needInfo) {
		// When not logged in, the data is sent only from loginSucess; loginFail does nothing, so
		// the page gets no callback then.
		if (!LoginUtil.hasLogin()) {
			LoginCustomDialog loginDialog = new LoginCustomDialog(activity);
			loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {
				@Override
				public void loginSucess() {
					JSONObject dataJson = getDataJSON4JSON(webView,needInfo);
					String url = "javascript:__weile__setUserInfo("+dataJson.toString()+")";
					webView.loadUrl(url);
				}
				@Override
				public void loginFail() {
				}
			});
			loginDialog.show();
		} else {
			JSONObject dataJson = getDataJSON4JSON(webView,needInfo);
			String url = "javascript:__weile__setUserInfo("+dataJson.toString()+")";
			webView.loadUrl(url);
		}
	}
	
	/**
	 * 处理__weile__href标签, 跳转到指定的Activity
	 * @param dataJson 包含className和paramList
	 */
	private static void startSkip(Context activity,JSONObject dataJson){
		try {
			@SuppressWarnings("rawtypes")
			Class activityClass = Class.forName(dataJson.getString("className"));  
			Intent intent = new Intent(activity,activityClass);
	
			// If paramList is present but is not a JSON object, getJSONObject throws, and no
			// Activity is started.
			if(dataJson.has("paramList") && dataJson.get("paramList") != null){
				JSONObject paramList = dataJson.getJSONObject("paramList");
				Iterator<?> it = paramList.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					Object value = paramList.get(key);
					// The Java type of each value picks the putExtra overload, so the receiving
					// Activity must use the matching getter. For example, 5 arrives as an int and
					// 5.0 as a double; nested objects and arrays are skipped.
					if (value instanceof Integer) {
						intent.putExtra(key, paramList.getInt(key));
					}else if (value instanceof Boolean) {
						intent.putExtra(key, paramList.getBoolean(key));
					}else if (value instanceof Double) {
						intent.putExtra(key, paramList.getDouble(key));
					}else if (value instanceof String) {
						intent.putExtra(key, paramList.getString(key));
					}else if (value instanceof Long) {
						intent.putExtra(key, paramList.getLong(key));
					}
				}
			}
			// The Activity starts from the given Context with no extra intent flags.
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
