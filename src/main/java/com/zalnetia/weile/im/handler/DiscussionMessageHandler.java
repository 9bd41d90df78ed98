package com.zalnetia.weile.im.handler;

import android.content.Intent;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.IM_DiscussionMsgItem;
import com.zalnetia.weile.im.storage.ChatRecordChecker;
import com.zalnetia.weile.utils.UserInfoManager;

import org.json.JSONObject;

/**
 * 讨论组消息 (30110001): kept in the group's history; shown at once when the group is open,
 * otherwise counted as unread in the message list (the row is the group: sourceFromId is set to
 * the group id, the sender's name goes into the content).
 */
public class DiscussionMessageHandler implements MessageHandler {

	@Override
	public void handle(String packet, boolean checkMac) {
		try {
			JSONObject json = new JSONObject(packet);
			String senderId = json.getString("sourceFromId");
			String groupId = json.getString("sourceToId");
			IM_DiscussionMsgItem item = new IM_DiscussionMsgItem(json);
			ChatRecordChecker.saveMessage(item);
			boolean open = UserInfoManager.getUserInfo().ischatting
					&& groupId.equals(UserInfoManager.getUserInfo().current_chatDiscussion);
			IncomingMessages.fillSender(json, senderId);
			json.put("sourceFromId", groupId);
			IncomingMessages.addToMessageList(json, !open);
			if (open) {
				Intent intent = new Intent("com.zalnetia.weile.DiscussionMsg");
				intent.putExtra("message", item);
				WeiLeApplication.instance.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
