package com.zalnetia.weile.net;

/**
 * @ClassName: HttpCallbacks
 * @Description: HttpClient 使用的回调类型
 */
public class HttpCallbacks {

	/**
	 * 以整段应答 JSON 字符串回调, 见 {@link com.zalnetia.weile.net.ResponseCallback}
	 */
	public static abstract class ResponseCallback extends com.zalnetia.weile.net.ResponseCallback {
	}
}
