/*
 * Runs each request on a five-thread daemon pool, where JsonFetcher.post fetches the response and
 * its resultCode is read. The outcome is posted to the main thread as onResponse(code, response)
 * or onFailure(message). The HttpListener overloads wrap a listener in a ResponseCallback that
 * turns the response's data field into a JSONObject. The remaining overloads forward to request,
 * some logging a tag first.
 */
package com.zalnetia.weile.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: HttpClient
 * @Description: 向 WeiLeService 发送 POST 请求 (经 JsonFetcher, 整段请求 JSON 放在表单字段 request 中),
 *               在线程池中执行, 读出应答中的 resultCode 后在主线程回调。
 *               request / post / postAsync / send / sendRequest / execute 做的是同一件事。
 */
public class HttpClient {

	/**
	 * 没有可用应答时的错误码 (连接失败、超时、应答不是带 resultCode 的 JSON)
	 */
	public static final int NETWORK_ERROR = 8000;

	/**
	 * 请求线程为守护线程, 不会阻止进程退出
	 */
	static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
		// Shared by every pool built with this factory, including FetchDataHelper's, so thread
		// names stay distinct across pools: weile-http-1, weile-http-2 and so on.
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "weile-http-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	};

	/**
	 * 最多同时执行五个请求, 其余在队列中等待
	 */
	private static final ExecutorService requestPool = Executors.newFixedThreadPool(5, DAEMON_THREADS);

	public static void request(final String url, final String body, final ResponseCallback callback) {
		requestPool.execute(new Runnable() {
			@Override
			public void run() {
				String response = null;
				// Stays NETWORK_ERROR only on a failure path, where message is set and onFailure
				// is called, so onResponse always gets the parsed resultCode.
				int resultCode = NETWORK_ERROR;
				String error = null;
				try {
					if (TextUtils.isEmpty(url)) {
						error = "empty url";
					} else {
						response = JsonFetcher.post(url, body);
						LogUitl.LogD("weile", "=HttpClient===" + url + "===" + response);
						// A body that is not JSON or has no integer resultCode throws here, and
						// the request is reported as a failure with that exception's text.
						resultCode = new JSONObject(response).getInt("resultCode");
					}
				} catch (Exception e) {
					e.printStackTrace();
					error = e.toString();
				}
				final int code = resultCode;
				final String content = response;
				final String message = error;
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (callback == null) {
							return;
						}
						// An error text takes precedence, so a response string that was received
						// is then not passed on.
						if (message != null) {
							callback.onFailure(message);
						} else {
							try {
								callback.onResponse(code, content);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
	}

	public static void request(String url, JSONObject body, ResponseCallback callback) {
		request(url, body == null ? null : body.toString(), callback);
	}

	/**
	 * 成功时把解密后的 data 解析为 JSONObject 交给 listener (没有 data 时为空对象)
	 */
	public static void request(String url, String body, final HttpListener listener) {
		request(url, body, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				if (listener == null) {
					return;
				}
				JSONObject data;
				try {
					JSONObject json = new JSONObject(response);
					// isNull is true both for a missing data key and for JSON null, and either
					// case gives the listener an empty object.
					if (json.isNull("data")) {
						data = new JSONObject();
					} else {
						String content = JSONReadUtils.JsonEnncryptToString(json);
						// The string JSONReadUtils reads from the response is parsed as the data
						// object; an empty string also gives an empty object.
						data = TextUtils.isEmpty(content) ? new JSONObject() : new JSONObject(content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// If either parse fails, the listener gets NETWORK_ERROR with the raw response
					// instead of onSuccess.
					listener.onFailure(NETWORK_ERROR, response);
					return;
				}
				listener.onSuccess(data);
			}

			@Override
			public void onFailure(int resultCode, String response) {
				if (listener != null) {
					listener.onFailure(resultCode, response);
				}
			}
		});
	}

	public static void request(String url, JSONObject body, HttpListener listener) {
		request(url, body == null ? null : body.toString(), listener);
	}

	public static void post(String url, String body, ResponseCallback callback) {
		request(url, body, callback);
	}

	public static void post(String url, JSONObject body, ResponseCallback callback) {
		request(url, body, callback);
	}

	/**
	 * @param tag 请求的标识, 只用于日志
	 */
	public static void post(String url, JSONObject body, String tag, ResponseCallback callback) {
		LogUitl.LogD("weile", "=HttpClient===" + tag + "===" + url);
		request(url, body, callback);
	}

	public static void postAsync(String url, String body, ResponseCallback callback) {
		request(url, body, callback);
	}

	public static void send(String url, String body, ResponseCallback callback) {
		request(url, body, callback);
	}

	public static void sendRequest(String url, String body, ResponseCallback callback) {
		request(url, body, callback);
	}

	/**
	 * @param tag 请求的标识, 只用于日志
	 */
	public static void sendRequest(String url, String body, String tag, ResponseCallback callback) {
		LogUitl.LogD("weile", "=HttpClient===" + tag + "===" + url);
		request(url, body, callback);
	}

	public static void execute(String url, String body, ResponseCallback callback) {
		request(url, body, callback);
	}

	public static void execute(String url, JSONObject body, ResponseCallback callback) {
		request(url, body, callback);
	}

	/**
	 * 在主线程执行
	 */
	static void runOnMainThread(Runnable task) {
		// Posting means the task runs on a later turn of the main looper, even when the caller is
		// already on the main thread.
		new Handler(Looper.getMainLooper()).post(task);
	}
}
