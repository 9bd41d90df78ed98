/*
 * Requests the client configuration list from the service and stores it through CacheManager as a
 * ConfigList record. The outcome is reported to the caller's Handler as 3701 when the config was
 * saved, or 3702 when the request or the content failed. setConfig4Json can also store a config
 * object directly.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.os.Handler;

import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端配置列表（act=requestConfigList）：应答 data 为配置 JSON（如 "qzsy"、"lzb"、"lzbBroadcast"），
 * 作为 ConfigList 缓存保存，DeviceConfig 从缓存读取各项配置。
 */
public class CommonHttpLoadUtil {

	/** 取到新配置并已保存 */
	public static final int MSG_CONFIG_LOADED = 3701;
	/** 请求失败，调用方改用缓存中的配置 */
	public static final int MSG_CONFIG_FAILED = 3702;

	public static String getConfigListUrl() {
		return ServiceUrl.serviceUrl + "act=requestConfigList";
	}

	public static void getConfigList(Context context, final Handler handler) {
		try {
			HttpClient.request(getConfigListUrl(), ApiRequestBuilder.buildNullDataRequest(),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) throws JSONException {
							// The response goes through JSONReadUtils.JsonEnncryptToString. When
							// that returns null, failure is reported and the cached config is left
							// as it was.
							String content = JSONReadUtils.JsonEnncryptToString(new JSONObject(response));
							if (content == null) {
								handler.sendEmptyMessage(MSG_CONFIG_FAILED);
								return;
							}
							setConfig4Json(new JSONObject(content));
							handler.sendEmptyMessage(MSG_CONFIG_LOADED);
						}

						@Override
						public void onFailure(int code, String response) {
							handler.sendEmptyMessage(MSG_CONFIG_FAILED);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MSG_CONFIG_FAILED);
		}
	}

	/** 把配置 JSON 保存为当前的 ConfigList 缓存 */
	public static void setConfig4Json(JSONObject data) {
		if (data == null) {
			return;
		}
		RequestInfo info = new RequestInfo();
		// The config JSON is stored as text in the subtitle field, and the url field holds the
		// save time in milliseconds as text.
		info.setType(RequestType.ConfigList);
		info.setSubtitle(data.toString());
		info.setUrl(DateUtil.getCurrentDate() + "");
		CacheManager.getInstance().saveWeile(info);
	}
}
