package com.zalnetia.weile.activity;

import android.graphics.Bitmap;

import com.zalnetia.weile.net.ImageLoadingListener;
import com.zalnetia.weile.utils.UserInfoManager;

/** FriendDetail's avatar when only the plain icon exists: also the picture of a chat with this user. */
class IconLoadCallback implements ImageLoadingListener {

	IconLoadCallback(FriendDetail activity) {
	}

	@Override
	public void onLoadingBegin() {
	}

	@Override
	public void onLoadingComplete(Bitmap loadedBitmap) {
		UserInfoManager.getUserInfo().nowChatUser_headImage = loadedBitmap;
	}

	@Override
	public void onLoadingFail() {
	}
}
