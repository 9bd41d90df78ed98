package com.zalnetia.weile.net;

/**
 * @ClassName: ResponseInfoCallBack
 * @Description: HttpRequester.post 的回调, 在主线程执行
 */
public abstract class ResponseInfoCallBack {

	/**
	 * resultCode 为 0
	 */
	public abstract void onSuccess(ResponseInfo responseInfo);

	/**
	 * resultCode 不为 0, 或网络错误 (resultCode 为 HttpClient.NETWORK_ERROR)
	 */
	public void onFailure(ResponseInfo responseInfo) {
	}
}
