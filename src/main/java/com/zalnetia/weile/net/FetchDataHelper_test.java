package com.zalnetia.weile.net;

import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import com.google.gson.Gson;
import com.zalnetia.weile.entity.YDHData;

/**
 * @ClassName: FetchDataHelper_test
 * @Description: 负责从网络上抓取数据的过程
 * 
 */
public class FetchDataHelper_test {

	/**
	 * Shared by all callers: at most five requests run at once, and the rest wait in the pool's
	 * queue.
	 */
	private static ExecutorService fetchDataThreadpool = Executors.newFixedThreadPool(5);

	/**
	 * 发起网络请求，带上body
	 */
	public static void post(String url, String body, DataFetcherRunnable_test.IFetchCallback_test callback) {
		DataFetcherRunnable_test fetch = new DataFetcherRunnable_test();
		fetch.setUrl(url);
		fetch.setBody(body);
		fetch.setCallback(callback);
		fetchDataThreadpool.execute(fetch);
	}

	public static void postPic(final String url, final String body, final DataFetcherRunnable_test.IFetchCallback_test callback) {
		// Uploads run on their own thread outside the pool, so they are not limited to five.
		// The answer reaches fetchSuccess as a YDHData, whatever its result code, and a failure
		// reaches errorMessage as in DataFetcherRunnable_test: -1 for a timeout, -2 otherwise.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					YDHData ydhData = new Gson().fromJson(JsonFetcher.postPic(url, body), YDHData.class);
					ydhData.GsonEnncryptToString();
					if (callback != null) {
						callback.fetchSuccess(ydhData);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.errorMessage(e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException
								|| e instanceof HttpHostConnectException ? -1 : -2, null);
					}
				}
			}
		}
		.start();

	}

}
