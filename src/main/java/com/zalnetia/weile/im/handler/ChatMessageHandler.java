package com.zalnetia.weile.im.handler;

import android.content.Intent;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.IM_ChatItem;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.im.storage.ChatHistoryDao;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.UserInfoManager;

import org.json.JSONObject;

/**
 * 单聊消息 (10110101 from a stranger, 10110103 from a friend): kept in the chat history with the
 * sender, shown at once when that chat is open, otherwise counted as unread in the message list.
 */
public class ChatMessageHandler implements MessageHandler {

	@Override
	public void handle(String packet, boolean checkMac) {
		try {
			JSONObject json = new JSONObject(packet);
			String senderId = json.getString("sourceFromId");
			IM_ChatItem item = new IM_ChatItem(json);
			if (item.getMessageType() == 3) {
				// the history keeps the thumbnail's file path, as the sending side keeps its own copy
				JSONObject content = new JSONObject(item.getContent());
				String path = CachePaths.imageCachePath(senderId);
				ImageUtil.decoderBase64File(content.getString("msg"), path);
				item.setContent(content.put("msg", path).toString());
			}
			ChatHistoryDao.insertMessage(item, senderId);
			boolean open = UserInfoManager.getUserInfo().ischatting
					&& senderId.equals(UserInfoManager.getUserInfo().current_chatUser);
			IncomingMessages.fillSender(json, senderId);
			IncomingMessages.addToMessageList(json, !open);
			if (open) {
				Intent intent = new Intent("com.zalnetia.weile.UpdateChattingMsg");
				intent.putExtra("message", item);
				WeiLeApplication.instance.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
