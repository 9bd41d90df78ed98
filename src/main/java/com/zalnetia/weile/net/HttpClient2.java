/*
 * Adapts the fetch helper's two callback methods onto HttpCallbacks2.ResponseCallback: a fetched
 * object goes to onSuccess, and an error code with its object goes to onFailure, with neither
 * value changed. Each call is wrapped in a Runnable and handed to HttpClient.runOnMainThread
 * rather than made directly on the fetch callback.
 */
package com.zalnetia.weile.net;

/**
 * @ClassName: HttpClient2
 * @Description: 经 FetchDataHelper_test 发送请求 (应答解析为 YDHData, 会话过期时重新登录后重发),
 *               在主线程回调 HttpCallbacks2.ResponseCallback。
 *               request / post / send / sendRequest / execute 做的是同一件事。
 */
public class HttpClient2 {

	public static void request(String url, String body, final HttpCallbacks2.ResponseCallback callback) {
		FetchDataHelper_test.post(url, body, new DataFetcherRunnable_test.IFetchCallback_test() {
			@Override
			public void fetchSuccess(final Object object) {
				HttpClient.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// With a null callback the request is still sent, and its result is
						// dropped.
						if (callback != null) {
							callback.onSuccess(object);
						}
					}
				});
			}

			@Override
			public void errorMessage(final int resultCode, final Object object) {
				HttpClient.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onFailure(resultCode, object);
						}
					}
				});
			}
		});
	}

	/**
	 * Passes its arguments unchanged to request, as send, sendRequest and execute below also do.
	 */
	public static void post(String url, String body, HttpCallbacks2.ResponseCallback callback) {
		request(url, body, callback);
	}

	public static void send(String url, String body, HttpCallbacks2.ResponseCallback callback) {
		request(url, body, callback);
	}

	public static void sendRequest(String url, String body, HttpCallbacks2.ResponseCallback callback) {
		request(url, body, callback);
	}

	public static void execute(String url, String body, HttpCallbacks2.ResponseCallback callback) {
		request(url, body, callback);
	}
}
