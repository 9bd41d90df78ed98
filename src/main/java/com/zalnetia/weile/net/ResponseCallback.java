package com.zalnetia.weile.net;

import org.json.JSONException;

/**
 * @ClassName: ResponseCallback
 * @Description: 网络请求的回调, 在主线程执行。
 *
 * 请求类先调用 onResponse(int, String)(服务器有应答时, 参数为 resultCode 和整段应答 JSON),
 * 或 onFailure(String)(连接失败、超时、应答不是 JSON 时)。默认实现按以下顺序转交:
 * onResponse(int, String): resultCode 为 0 时调 onSuccess(String), 否则调 onFailure(int, String);
 * onFailure(String): 调 onFailure(HttpClient.NETWORK_ERROR, message);
 * onSuccess(String): 调 onResponse(String);
 * onFailure(int, String): 调 onError(int, String)。
 * 子类只需覆盖自己关心的方法。onSuccess 可以抛出 JSONException, 由请求类记录后丢弃。
 */
public abstract class ResponseCallback {

	/**
	 * 服务器有应答
	 *
	 * @param resultCode 应答中的 resultCode
	 * @param response   整段应答 JSON
	 */
	public void onResponse(int resultCode, String response) throws JSONException {
		if (resultCode == 0) {
			onSuccess(response);
		} else {
			onFailure(resultCode, response);
		}
	}

	/**
	 * 网络错误, 没有可用的应答
	 *
	 * @param error 错误描述
	 */
	public void onFailure(String error) {
		onFailure(HttpClient.NETWORK_ERROR, error);
	}

	/**
	 * 请求成功 (resultCode == 0)
	 *
	 * @param response 整段应答 JSON, data 字段可用 JSONReadUtils.JsonEnncryptToString 取出
	 */
	public void onSuccess(String response) throws JSONException {
		onResponse(response);
	}

	/**
	 * 请求失败
	 *
	 * @param resultCode 服务器的 resultCode, 网络错误时为 HttpClient.NETWORK_ERROR
	 * @param response   整段应答 JSON, 网络错误时为错误描述
	 */
	public void onFailure(int resultCode, String response) {
		onError(resultCode, response);
	}

	/**
	 * 请求成功, onSuccess 未被覆盖时调用
	 */
	public void onResponse(String response) {
	}

	/**
	 * 请求失败, onFailure 未被覆盖时调用
	 */
	public void onError(int resultCode, String response) {
	}
}
