package com.zalnetia.weile.net;

/**
 * @ClassName: ApiClient
 * @Description: 请求入口, 与 HttpClient.request 相同
 */
public class ApiClient {

	public static void post(String url, String body, ResponseCallback callback) {
		HttpClient.request(url, body, callback);
	}
}
