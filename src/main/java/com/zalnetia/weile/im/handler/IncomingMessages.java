package com.zalnetia.weile.im.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.entity.IM_MessageListItem;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.im.storage.MessageListDb;
import com.zalnetia.weile.utils.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the message handlers share: the message list entry of an incoming message, the unread
 * count and the broadcasts that tell the screens.
 */
public class IncomingMessages {

	/** The body's content object, null when the message has none. */
	static JSONObject content(JSONObject json) {
		JSONObject body = json.optJSONObject("body");
		if (body == null) {
			return null;
		}
		JSONObject content = body.optJSONObject("content");
		if (content == null && body.has("content")) {
			try {
				content = new JSONObject(body.getString("content"));
			} catch (JSONException e) {
				content = null;
			}
		}
		return content;
	}

	/**
	 * Puts the sender's name and picture into the content (requestMember*) when the message does
	 * not carry them, from the friend list; the message list shows them.
	 */
	static void fillSender(JSONObject json, String senderId) throws JSONException {
		JSONObject content = content(json);
		if (content == null || content.has("requestMemberName")) {
			return;
		}
		IM_Friend friend = UserInfoManager.getUserInfo().friendList_map.get(senderId);
		content.put("requestMemberId", senderId);
		if (friend != null) {
			content.put("requestMemberName", friend.getMemberNickname());
			content.put("requestMemberGender", friend.getMemberGender());
			content.put("requestMemberImgUrl", friend.getMemberHeadImgUrl());
		} else {
			content.put("requestMemberName", senderId);
		}
		json.getJSONObject("body").put("content", content);
	}

	/** Adds the message to the message list; unread counts it as not read yet. */
	static void addToMessageList(JSONObject json, boolean unread) throws JSONException {
		int type = json.getJSONObject("body").optInt("messageType", 1);
		IM_MessageListItem item = new IM_MessageListItem(json, unread ? 1 : 0, type == 0 ? 1 : type);
		MessageListDb.addCount(item, unread ? 1 : 0);
		if (unread) {
			UserInfoManager.getUserInfo().noReadMsg_num++;
			WeiLeApplication.instance.sendBroadcast(new Intent("com.zalnetia.weile.UpdateNoReadChatMsgNum"));
		}
		WeiLeApplication.instance.sendBroadcast(new Intent("com.zalnetia.weile.UpdateMessageList"));
	}

	/** Fetches the friend list again (after a friend was added); the lists update on its broadcast. */
	static void reloadFriends() {
		final String memberId = UserInfoManager.getUserInfo().memberId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				IMRequestHelper.getFriendList(memberId, 10000, 1, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						WeiLeApplication.instance.sendBroadcast(new Intent("com.zalnetia.weile.Update_Friend"));
					}
				});
			}
		});
	}
}
