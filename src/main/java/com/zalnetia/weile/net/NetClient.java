package com.zalnetia.weile.net;

/**
 * @ClassName: NetClient
 * @Description: 请求入口, 与 HttpClient.request 相同
 */
public class NetClient {

	public static void request(String url, String body, ResponseCallback callback) {
		HttpClient.request(url, body, callback);
	}
}
