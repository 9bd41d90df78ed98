package com.zalnetia.weile.net;

/**
 * @ClassName: UserInfoApi
 * @Description: 用户资料请求, 与 HttpClient.request 相同
 */
public class UserInfoApi {

	public static void request(String url, String body, ResponseCallback callback) {
		HttpClient.request(url, body, callback);
	}
}
