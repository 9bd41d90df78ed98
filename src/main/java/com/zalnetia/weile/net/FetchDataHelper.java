/*
 * Queues a DataFetcherRunnable, set up with url, body and callback, on a pool of five daemon
 * threads made by HttpClient.DAEMON_THREADS.
 */
package com.zalnetia.weile.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: FetchDataHelper
 * @Description: 负责从网络上抓取数据的过程, 回调在线程池的线程中执行
 */
public class FetchDataHelper {

	/**
	 * 最多同时执行五个请求, 其余在队列中等待
	 */
	private static ExecutorService fetchDataThreadpool = Executors.newFixedThreadPool(5, HttpClient.DAEMON_THREADS);

	/**
	 * 发起网络请求，带上body
	 */
	public static void post(String url, String body, DataFetcherRunnable.IFetchCallback callback) {
		DataFetcherRunnable fetch = new DataFetcherRunnable();
		fetch.setUrl(url);
		fetch.setBody(body);
		fetch.setCallback(callback);
		// Returns at once; the request runs when a pool thread is free.
		fetchDataThreadpool.execute(fetch);
	}
}
