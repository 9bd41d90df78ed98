package com.zalnetia.weile.net;

/**
 * @ClassName: api
 * @Description: 请求入口, 与 HttpClient.request 相同
 */
public class api {

	public static void request(String url, String body, ResponseCallback callback) {
		HttpClient.request(url, body, callback);
	}

	public static void post(String url, String body, ResponseCallback callback) {
		HttpClient.request(url, body, callback);
	}
}
