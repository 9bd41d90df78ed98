/*
 * Memory cache of user avatars keyed by user id. It holds soft references, so the garbage
 * collector can reclaim the drawables under memory pressure.
 */
package com.zalnetia.weile.utils;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class XmppAvatarUtil {
	public interface UserAvatarCallback {
		public void finishLoad(Drawable dr, String userid);
	}

	HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Returns a cached drawable at once if it is still reachable. Otherwise it starts an
	 * AvatarDownloadThread and returns null, and the result comes later through callback wrapped
	 * in AvatarCallbackWrapper.
	 */
	public Drawable getUserAvatar(String userid,
			UserAvatarCallback callback) {
		if (imageCache.containsKey(userid)) {
			SoftReference<Drawable> softReference = imageCache.get(userid);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		AvatarCallbackWrapper callbackWrapper = new AvatarCallbackWrapper(
				this, callback, userid);
		Thread avatarThread = new AvatarDownloadThread(this, userid,
				callbackWrapper);
		avatarThread.start();
		return null;
	}

}
