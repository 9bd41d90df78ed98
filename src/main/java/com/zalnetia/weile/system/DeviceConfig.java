/*
 * Holds process-wide device, app and session values in static fields. init(Context) fills in
 * device and screen details, while the session getters read from SharePrefs whenever their
 * in-memory copy is null or empty. Server settings come from the cached ConfigList response: the
 * config map and the broadcast text are parsed on first request and kept in memory. The money
 * setting is looked up by channel name, with a built-in JSON default as fallback. The two hint
 * flags are kept in memory and written through to SharePrefs on every change.
 */
package com.zalnetia.weile.system;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.MoneySettingEntity;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.WeiLeFakeUUID;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceConfig {
	/**
	 * 固件版本信息
	 */
	public static String firmwareVersion = "";

	/**
	 * 当前代码的程序版本
	 */
	public static int versionCode = 0;

	/**
	 * 当前代码的程序版本
	 */
	public static String versionName = "";

	/**
	 * IMEI
	 */
	public static String imei = "";
	/**
	 * IMSI
	 */
	public static String imsi = "";

	/**
	 * 渠道编号
	 */
	public static String channelCode = "";

	/**
	 * cpu体系
	 */
	public static String cpuAbi = "";

	/**
	 * 设备名称
	 */
	public static String machineName = "";

	/**
	 * 分辨率
	 */
	public static String screenResolution = "";

	/**
	 * Sdk Api定义版本
	 */
	public static int apiLevel = 8;

	public static String extraInfo = "";

	/**
	 * 分辨率，数组形式，x = [0] y = [1]
	 */
	public static int[] screenResolutionXY = new int[2];

	/**
	 * 屏幕分辨率宽度
	 */
	public static int screenWidth = 0;

	/**
	 * 屏幕分辨率高度
	 */
	public static int screenHeight = 0;

	public static String cachedValue = null;

	/**
	 * 屏幕单位相素密度 @see DisplayMetrics#density
	 */
	public static float density = 0;

	/**
	 * 屏幕像素密度 @see DisplayMetrics#densityDpi
	 */
	public static int densityDpi = 0;

	/**
	 * 本机MAC地址
	 */
	public static String macAddress = "";

	// 程序加载时的时间
	public static long startTime = System.currentTimeMillis();

	public static List<String> activeList = new ArrayList<String>();

	public static String unusedText = "";
	public static String unusedText2 = "";
	public static boolean unusedFlag = false;
	public static boolean unusedFlag2 = false;
	public static boolean unusedFlag3 = false;
	public static String unusedText3 = "";
	public static String unusedText4 = "";

	/**
	 * 上次使用的用户名
	 */
	public static String lastUserName = "";
	/**
	 * 上次使用的密码
	 */
	public static String lastUserPassword = "";

	public static String sessionId = "";
	public static String authKey = "";

	/**
	 * 第三方登录的openId和token
	 */
	public static String thirdLoginOpenId = "";
	public static String thirdLoginToken = "";

	public static String unusedText5 = "";
	public static String unusedText6 = "";
	public static String unusedText7 = "";

	/**
	 * 安装包路径
	 */
	public static String packagePath = "";

	/**
	 * 是否提醒
	 */
	private static boolean isHintEnabled = true;

	/**
	 * Defaults to true, like isHintEnabled, until init loads the stored value.
	 */
	private static boolean isFriendCircleHintEnabled = true;

	/**
	 * Gson parses the JSON object into a map keyed by channel name, and the entry for channelName
	 * is returned. If that entry is missing and the input is not the built-in default, the method
	 * recurses once on the default JSON. If the input already is the default, recursion stops and
	 * MoneySettingEntity("1", "1") is returned. Example: the input lists only one channel and
	 * channelName is a different one, so the second call parses the default; if the channel is
	 * absent there too, the result is ("1","1"). Malformed input makes Gson throw, and
	 * getMoneySetting catches that.
	 */
	private static MoneySettingEntity parseMoneySetting(
			String moneySettingStr, String channelName) {
		Gson gson = new Gson();

		LogUitl.LogD("getMoneySettingFromJson", "channelName:" + channelName
				+ ",jsonArrayStr:" + moneySettingStr);

		Map<String, MoneySettingEntity> setting = gson.fromJson(
				moneySettingStr,
				new TypeToken<Map<String, MoneySettingEntity>>() {
				}.getType());
		// Gson yields null for empty input, which is treated the same as a missing entry.
		MoneySettingEntity entity = setting == null ? null : setting.get(channelName);

		if (entity == null) {
			if (!moneySettingStr
					.equals("{\"appstore\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"91\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"3k\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"tbt\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"360\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"yyb\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"baidu\":{\"xzrjzq\":\"0\",\"kggzq\":\"1\"},\"wdj\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"xiaomi\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"lenovo\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"yyh\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"163\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"pp\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"anzhi\":{\"xzrjzq\":\"0\",\"kggzq\":\"0\"},\"jifeng\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"huawei\":{\"xzrjzq\":\"0\",\"kggzq\":\"1\"},\"tianyi\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"wo\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"other\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"another\":{\"xzrjzq\":\"0\",\"kggzq\":\"1\"}}")) {
				// Passes WeiLeApplication.channelName, not the channelName parameter; when called
				// from getMoneySetting the two are the same value.
				entity = parseMoneySetting(
						"{\"appstore\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"91\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"3k\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"tbt\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"360\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"yyb\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"baidu\":{\"xzrjzq\":\"0\",\"kggzq\":\"1\"},\"wdj\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"xiaomi\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"lenovo\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"yyh\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"163\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"pp\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"anzhi\":{\"xzrjzq\":\"0\",\"kggzq\":\"0\"},\"jifeng\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"huawei\":{\"xzrjzq\":\"0\",\"kggzq\":\"1\"},\"tianyi\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"wo\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"other\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"another\":{\"xzrjzq\":\"0\",\"kggzq\":\"1\"}}",
						WeiLeApplication.channelName);
			} else {
				entity = new MoneySettingEntity("1", "1");
			}
		}
		return entity;
	}

	/**
	 * Assignment order matters here, because getChannelCode reads imsi. The hint flags read
	 * through WeiLeApplication.instance rather than context, so that instance must already be set.
	 */
	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		DeviceConfig.density = dm.density;
		DeviceConfig.densityDpi = dm.densityDpi;
		DeviceConfig.firmwareVersion = TelephoneUtil.getFirmWareVersion();
		DeviceConfig.screenResolution = TelephoneUtil
				.getScreenResolution(context);
		DeviceConfig.screenResolutionXY = TelephoneUtil
				.getScreenResolutionXY(context);
		DeviceConfig.screenWidth = TelephoneUtil.screenWidth(context);
		DeviceConfig.screenHeight = TelephoneUtil.screenHeight(context);
		DeviceConfig.versionCode = TelephoneUtil.getVersionCode(context);
		DeviceConfig.versionName = TelephoneUtil.getVersionName(context);
		DeviceConfig.packagePath = TelephoneUtil.getPackagePath(context);
		DeviceConfig.imei = TelephoneUtil.getIMEI(context);
		DeviceConfig.imsi = TelephoneUtil.getIMSI(context);
		DeviceConfig.cpuAbi = TelephoneUtil.getCPUABI();
		DeviceConfig.apiLevel = TelephoneUtil.getApiLevel();
		// Depends on the imsi field assigned just above.
		DeviceConfig.channelCode = getChannelCode(context);
		// 暂定为本机的MAC地址
		DeviceConfig.macAddress = getMacAddress2(context);
		DeviceConfig.machineName = TelephoneUtil.getMachineName();
		// A hint setting that was never saved defaults to true.
		DeviceConfig.isHintEnabled = SharePrefs.get(WeiLeApplication.instance,
				"IsHint", true);
		DeviceConfig.isFriendCircleHintEnabled = SharePrefs.get(
				WeiLeApplication.instance, "isHintFriendCircleMsg", true);
	}

	/**
	 * Null or empty text is ignored, so any earlier value is kept.
	 */
	public static void setBroadcastConfig(String broadcast) {
		if(!TextUtils.isEmpty(broadcast)){
			broadcastConfig = broadcast;
		}
	}
	
	/**
	 * Null or empty input is ignored. Otherwise the entries are merged, and a key that is already
	 * present takes the new value. Once this method has created the map, getConfigMap returns it
	 * without reading the cache.
	 */
	public static void putConfigMap(LinkedHashMap<String, String> temp){
		if(temp == null || temp.size()==0){
			return;
		}
		if(configMap == null){
			configMap = new LinkedHashMap<>();
		}
		configMap.putAll(temp);
	}
	private static LinkedHashMap<String, String> configMap;

	private static String broadcastConfig;
	
	
	public static void setFriendCircleHintEnabled(boolean isOpen) {
		isFriendCircleHintEnabled = isOpen;
		SharePrefs.set(WeiLeApplication.instance, "isHintFriendCircleMsg", isFriendCircleHintEnabled);
	}
	
	public static boolean isFriendCircleHintEnabled() {
		return isFriendCircleHintEnabled;
	}
	
	
	/** 获取本机mac地址 **/
	public static String getMacAddress2(Context context) {
		WifiInfo info = null;
		String address = "";
		// Any exception, such as a missing Wi-Fi service, leaves the result as the empty string.
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			info = wifi.getConnectionInfo();
			address = info.getMacAddress();
		} catch (Exception e) {
		}
		return address;
	}

	public static void setHintEnabled(boolean isOpen) {
		isHintEnabled = isOpen;
		SharePrefs.set(WeiLeApplication.instance, "IsHint", isHintEnabled);
	}

	public static boolean isHintEnabled() {
		return isHintEnabled;
	}

	/**
	 * Null and empty both count as not loaded, so the stored value is fetched again on each call
	 * until a non-empty one is found.
	 */
	public static String getLastUserName() {
		if (lastUserName == null || "".equalsIgnoreCase(lastUserName)) {
			lastUserName = SharePrefs.get(WeiLeApplication.instance,
					"LastTimeUserName", "");
		}
		return lastUserName;
	}

	/**
	 * With Wi-Fi enabled the code is "10" whatever the SIM. Otherwise characters 3 and 4 of imsi
	 * pick the code: an imsi starting "46001" gives the slice "01" and the code "31"; "00" or "02"
	 * give "53", and "03" gives "32". An imsi of 5 characters or fewer, or any other slice, keeps
	 * "0".
	 */
	static String getChannelCode(Context context) {
		// UNKNOW(未知), TELECOM(电信), MOBILE(移动), UNICOM(联通)WLAN(无线网络
		String channCode = "0";
		if (TelephoneUtil.isWifiEnable(context)) {
			channCode = "10";
		} else {
			if (imsi.length() > 5) {
				String channflag = imsi.substring(3, 5);
				if (channflag.equals("00") || channflag.equals("02")) {
					channCode = "53";
				} else if (channflag.equals("01")) {
					channCode = "31";
				} else if (channflag.equals("03")) {
					channCode = "32";
				}
			}
		}
		return channCode;
	}

	public static String getLastUserPassword() {
		if (lastUserPassword == null || "".equalsIgnoreCase(lastUserPassword)) {
			lastUserPassword = SharePrefs.get(WeiLeApplication.instance,
					"LastTimeUserPSW", "");
		}
		return lastUserPassword;
	}

	/**
	 * Clears both the stored value and the memory copy, so the next getLastUserPassword call goes
	 * back to SharePrefs.
	 */
	public static void clearLastUserPassword() {
		SharePrefs.set(WeiLeApplication.instance, "LastTimeUserPSW", null);
		lastUserPassword = null;
	}

	public static String getSessionId() {
		if (sessionId == null || "".equalsIgnoreCase(sessionId)) {
			sessionId = SharePrefs.get(WeiLeApplication.instance, "sessionID",
					"");
		}
		return sessionId;
	}

	public static String getAuthKey() {
		if (authKey == null || "".equalsIgnoreCase(authKey)) {
			authKey = SharePrefs.get(WeiLeApplication.instance, "authKey", "");
		}
		return authKey;
	}

	/**
	 * Parses the "lzb" member of the cached ConfigList JSON into an ordered map. That member is a
	 * string holding a JSON array of objects with "key" and "name". A parse failure resets
	 * configMap to null so the next call retries. With no cached response the method returns null
	 * and caches nothing.
	 */
	public static LinkedHashMap<String, String> getConfigMap() {
		if (configMap != null) {
			return configMap;
		}
		RequestInfo request = CacheManager.getInstance().loadByType(
				RequestType.ConfigList);
		if (request != null && !TextUtils.isEmpty(request.getSubtitle())) {
			try {
				JSONObject responseObject = new JSONObject(
						request.getSubtitle());
				configMap = new LinkedHashMap<>();
				JSONArray configArray = new JSONArray(
						responseObject.getString("lzb"));
				for (int i = 0; i < configArray.length(); i++) {
					JSONObject jsonObject = configArray.getJSONObject(i);
					configMap.put(jsonObject.getString("key"),
							jsonObject.getString("name"));
				}
				return configMap;
			} catch (JSONException e) {
				configMap = null;
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Follows the same pattern as getConfigMap, reading the "lzbBroadcast" string. Once read, the
	 * value is returned from memory on later calls, even if it is empty.
	 */
	public static String getBroadcastConfig() {
		if (broadcastConfig != null) {
			return broadcastConfig;
		}
		RequestInfo request = CacheManager.getInstance().loadByType(
				RequestType.ConfigList);
		if (request != null && !TextUtils.isEmpty(request.getSubtitle())) {
			try {
				String response = new JSONObject(
						request.getSubtitle()).getString("lzbBroadcast");
				broadcastConfig = response;
				return broadcastConfig;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The ID is built once, stored under "Phoneuuid", and returned from storage on later calls. It
	 * joins imei and macAddress with "_", and uses a random ID when both are empty or the result
	 * is under 6 characters. Example: imei "1234" with no MAC gives "1234_", which is 5
	 * characters, so a random ID is used; no imei with MAC "ab:cd" gives "_ab:cd", which is 6
	 * characters and is kept. If this is called before init, both values are empty and a random ID
	 * is stored.
	 */
	public static String getPhoneUuid() {
		String phoneuuid = SharePrefs.get(WeiLeApplication.instance,
				"Phoneuuid", null);
		if (TextUtils.isEmpty(phoneuuid)) {
			StringBuilder phoneUUid = new StringBuilder();
			if (!TextUtils.isEmpty(imei)) {
				phoneUUid.append(imei);
			}
			phoneUUid.append("_");
			if (!TextUtils.isEmpty(macAddress)) {
				phoneUUid.append(macAddress);
			}
			if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(macAddress)) {
				phoneuuid = WeiLeFakeUUID.makeRandUUID();
			} else if (phoneUUid.toString().equals("_")
					|| phoneUUid.length() < 6) {
				phoneuuid = WeiLeFakeUUID.makeRandUUID();
			} else {
				phoneuuid = phoneUUid.toString();
			}
			SharePrefs.set(WeiLeApplication.instance, "Phoneuuid", phoneuuid);
		}
		return phoneuuid;
	}

	/**
	 * Reads the "qzsy" member of the cached ConfigList JSON and resolves it for the application's
	 * channel. A missing cache, a missing member or malformed JSON all fall through to the
	 * built-in default JSON at the end.
	 */
	public static MoneySettingEntity getMoneySetting() {
		RequestInfo request = CacheManager.getInstance().loadByType(
				RequestType.ConfigList);

		if (request != null && !TextUtils.isEmpty(request.getSubtitle())) {
			try {
				// 配置和渠道名称
				String moneySettingInJson = new JSONObject(
						request.getSubtitle()).getString("qzsy");
				return parseMoneySetting(moneySettingInJson,
						WeiLeApplication.channelName);

			} catch (JSONException | JsonParseException e) {
				e.printStackTrace();
			}
		}
		return parseMoneySetting(
				"{\"appstore\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"91\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"3k\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"tbt\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"360\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"yyb\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"baidu\":{\"xzrjzq\":\"0\",\"kggzq\":\"1\"},\"wdj\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"xiaomi\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"lenovo\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"yyh\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"163\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"pp\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"anzhi\":{\"xzrjzq\":\"0\",\"kggzq\":\"0\"},\"jifeng\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"huawei\":{\"xzrjzq\":\"0\",\"kggzq\":\"1\"},\"tianyi\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"wo\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"other\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"},\"another\":{\"xzrjzq\":\"0\",\"kggzq\":\"1\"}}",
				WeiLeApplication.channelName);

	}
}
