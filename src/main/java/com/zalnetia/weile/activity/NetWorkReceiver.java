package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnetia.weile.utils.XmppConnectionManager;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 网络切换 ("com.zalnetia.weile.NetWorkSwitch"): the chat with the open user is opened again on the
 * connection as it is now, or dropped while there is none.
 */
class NetWorkReceiver extends BroadcastReceiver {

	private final ChatActivity activity;

	NetWorkReceiver(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (activity.userId != null && connection.isConnected() && connection.isAuthenticated()) {
			activity.chatSession = connection.getChatManager().createChat(activity.userId, null);
		} else {
			activity.chatSession = null;
		}
	}
}
