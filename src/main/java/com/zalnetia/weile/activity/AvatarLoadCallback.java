package com.zalnetia.weile.activity;

import android.graphics.Bitmap;

import com.zalnetia.weile.net.ImageLoadingListener;
import com.zalnetia.weile.utils.UserInfoManager;

/** FriendDetail's avatar (middle size): once loaded it is also the picture of a chat with this user. */
class AvatarLoadCallback implements ImageLoadingListener {

	AvatarLoadCallback(FriendDetail activity) {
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
