package com.zalnetia.weile.net;

import org.json.JSONObject;

/**
 * @ClassName: HttpListener
 * @Description: 以解密后的 data 对象回调的请求监听, 在主线程执行
 */
public interface HttpListener {

	/**
	 * resultCode 为 0, 且 data 能解析为 JSON 对象
	 *
	 * @param data 解密后的 data
	 */
	void onSuccess(JSONObject data);

	/**
	 * resultCode 不为 0, 网络错误 (HttpClient.NETWORK_ERROR) 或 data 无法解析
	 *
	 * @param errorNo 错误码
	 * @param strMsg  整段应答或错误描述
	 */
	void onFailure(int errorNo, String strMsg);
}
