package com.zalnetia.weile.activity;

/** FriendDetail's avatar when only the plain icon exists: also the picture of a chat with this user. */
class IconLoadCallback extends AvatarLoadCallback {

	IconLoadCallback(FriendDetail activity) {
		super(activity);
	}
}
