package com.zalnetia.weile.net;

/**
 * @ClassName: HttpCallbacks2
 * @Description: HttpClient2 使用的回调类型, 在主线程执行
 */
public class HttpCallbacks2 {

	/**
	 * 服务器应答解析为 YDHData 后回调。
	 * onSuccess(Object): 收到应答 (resultCode 可能不为 0, 调用方需自行判断), 默认转给 onResponse(Object);
	 * onFailure(int, Object): 超时为 -1, 其他异常为 -2, 对象为 null, 默认转给 onError(int, Object)。
	 */
	public static abstract class ResponseCallback {

		public void onSuccess(Object response) {
			onResponse(response);
		}

		public void onFailure(int errorCode, Object response) {
			onError(errorCode, response);
		}

		public void onResponse(Object response) {
		}

		public void onError(int errorCode, Object response) {
		}
	}
}
