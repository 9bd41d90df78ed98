package com.zalnetia.weile.activity;

import android.location.Location;
import android.view.View;

import com.zalnetia.weile.activity.location.SimpleLocationListener;
import com.zalnetia.weile.application.WeiLeApplication;

/**
 * 发送位置: the first fix after the chat screen asked for one is sent as a location message,
 * "lat,lon,description#" (the form the chat list reads back); later fixes are ignored.
 */
class LocationListener extends SimpleLocationListener {

	private final ChatActivity activity;

	LocationListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		((WeiLeApplication) activity.getApplication()).removeLocationUpdates(this);
		if (!activity.sendingFlag || location == null) {
			return;
		}
		if (activity.chatSession == null) {
			activity.sendingFlag = false;
			activity.sendingImage = false;
			activity.progressBar.setVisibility(View.GONE);
			android.widget.Toast.makeText(activity, "连接错误,消息发送失败", android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		String text = location.getLatitude() + "," + location.getLongitude() + ",我的位置#";
		new SendMsgTask(activity).execute(new String[] { text });
	}
}
