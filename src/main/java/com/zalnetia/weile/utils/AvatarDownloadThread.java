/*
 * Fetches one user's avatar bitmap over the shared XMPP connection on its own thread. It hands the
 * result to an AvatarCallbackWrapper as a BitmapDrawable, or as null when there is no image.
 */
package com.zalnetia.weile.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** 从 XMPP 服务器的 vCard 读取用户头像 */
public class AvatarDownloadThread extends Thread {

	private final String userid;
	private final AvatarCallbackWrapper callback;

	public AvatarDownloadThread(XmppAvatarUtil util, String userid, AvatarCallbackWrapper callback) {
		this.userid = userid;
		this.callback = callback;
	}

	@Override
	public void run() {
		Bitmap bitmap = XmppConnectionManager.getUserImage(XmppConnectionManager.getInstance().getConnection(), userid);
		callback.deliver(bitmap == null ? null : new BitmapDrawable(bitmap));
	}
}
