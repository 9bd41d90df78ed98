package com.zalnetia.weile.net;

/**
 * @ClassName: RequestClient
 * @Description: 请求入口, 与 HttpClient.request 相同
 */
public class RequestClient {

	public static void post(String url, String body, ResponseCallback callback) {
		HttpClient.request(url, body, callback);
	}
}
