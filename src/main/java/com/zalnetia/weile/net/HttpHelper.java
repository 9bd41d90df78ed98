package com.zalnetia.weile.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.json.JSONObject;

/**
 * @ClassName: HttpHelper
 * @Description: 经 android-async-http 发送请求, 请求 JSON 放在表单字段 request 中,
 *               应答交给调用方的 handler (如 JsonHttpResponseHandler)
 */
public class HttpHelper {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(15 * 1000);
	}

	public static void post(String url, JSONObject params, ResponseHandlerInterface handler) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("request", params == null ? "" : params.toString());
		client.post(url, requestParams, handler);
	}
}
