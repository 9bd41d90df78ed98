/*
 * Moves a downloaded avatar from a worker thread to the main thread. deliver posts the drawable as
 * a message. handleMessage runs on the main looper, stores a non-null drawable in the util's
 * imageCache under the user id, and then calls the callback, even when the drawable is null.
 */
package com.zalnetia.weile.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.SoftReference;

/** 头像下载完成后在主线程写入缓存并回调 */
public class AvatarCallbackWrapper extends Handler {

	private final XmppAvatarUtil util;
	private final XmppAvatarUtil.UserAvatarCallback callback;
	private final String userid;

	public AvatarCallbackWrapper(XmppAvatarUtil util, XmppAvatarUtil.UserAvatarCallback callback, String userid) {
		// Binding to the main looper makes handleMessage, the cache write and the callback run on
		// the UI thread, whichever thread calls deliver.
		super(Looper.getMainLooper());
		this.util = util;
		this.callback = callback;
		this.userid = userid;
	}

	/** 由下载线程调用，drawable 为 null 表示没有头像 */
	public void deliver(Drawable drawable) {
		obtainMessage(0, drawable).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		Drawable drawable = (Drawable) msg.obj;
		if (drawable != null) {
			util.imageCache.put(userid, new SoftReference<Drawable>(drawable));
		}
		if (callback != null) {
			callback.finishLoad(drawable, userid);
		}
	}
}
