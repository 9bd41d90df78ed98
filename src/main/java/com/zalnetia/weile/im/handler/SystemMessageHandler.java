package com.zalnetia.weile.im.handler;

import com.zalnetia.weile.entity.IM_MessageBoxEntity;
import com.zalnetia.weile.im.storage.MessageBoxDb;

import org.json.JSONObject;

/**
 * 系统消息 (01111201, 01101201): an unread row "系统消息" in the message list; opening it shows
 * the message's content. It is kept in the message box's 系统消息 page too.
 */
public class SystemMessageHandler implements MessageHandler {

	@Override
	public void handle(String packet, boolean checkMac) {
		try {
			JSONObject json = new JSONObject(packet);
			IncomingMessages.addToMessageList(json, true);
			IM_MessageBoxEntity message = new IM_MessageBoxEntity();
			message.setContent(IncomingMessages.content(json).toString());
			message.setTime(String.valueOf(json.optLong("time")));
			MessageBoxDb.saveMessage(MessageBoxDb.BoxType.System, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
