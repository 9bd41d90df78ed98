package com.zalnetia.weile.net;

/**
 * @ClassName: HttpRequester
 * @Description: 请求入口。request / sendRequest 与 HttpClient.request 相同:
 *               服务器有应答时回调 onResponse(resultCode, 应答), 网络错误时回调 onFailure(错误描述)。
 */
public class HttpRequester {

	public static void request(String url, String body, ResponseCallback callback) {
		HttpClient.request(url, body, callback);
	}

	public static void sendRequest(String url, String body, ResponseCallback callback) {
		HttpClient.request(url, body, callback);
	}

	/**
	 * 应答包装为 ResponseInfo 回调
	 */
	public static void post(String url, String body, final ResponseInfoCallBack callback) {
		HttpClient.request(url, body, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				if (callback != null) {
					callback.onSuccess(new ResponseInfo(0, response));
				}
			}

			@Override
			public void onFailure(int resultCode, String response) {
				if (callback != null) {
					callback.onFailure(new ResponseInfo(resultCode, response));
				}
			}
		});
	}
}
