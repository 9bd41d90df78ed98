/*
 * Runs an IImageCapturer's request off the main thread, then posts onComplete to the main thread
 * through HttpClient.runOnMainThread. The volatile cancelled flag is checked before the request,
 * after it, and again on the main thread.
 */
package com.zalnetia.weile.net;

import android.content.Context;

/**
 * @ClassName: CaptureImageTask
 * @Description: 在后台线程用 IImageCapturer 取得图片 (放入其内存缓存), 完成后在主线程通知
 */
public class CaptureImageTask implements Runnable {

	/**
	 * 图片已取得 (或取得失败), 在主线程执行
	 */
	public interface OnCompleteHandler {
		void onComplete();
	}

	private final Context context;
	private final IImageCapturer capturer;
	private OnCompleteHandler onCompleteHandler;
	private volatile boolean cancelled = false;

	public CaptureImageTask(Context context, IImageCapturer capturer) {
		this.context = context;
		this.capturer = capturer;
	}

	public void setOnCompleteHandler(OnCompleteHandler handler) {
		this.onCompleteHandler = handler;
	}

	/**
	 * 取消后不再加载, 也不再通知
	 */
	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		if (cancelled || capturer == null) {
			return;
		}
		// An exception from request is printed and the handler is still told, so completion also
		// covers failure.
		try {
			capturer.request(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cancelled) {
			return;
		}
		HttpClient.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!cancelled && onCompleteHandler != null) {
					onCompleteHandler.onComplete();
				}
			}
		});
	}
}
