package com.zalnetia.weile.im.handler;

import org.json.JSONObject;

/**
 * 系统消息 (01111201, 01101201): an unread row "系统消息" in the message list; opening it shows
 * the message's content.
 */
public class SystemMessageHandler implements MessageHandler {

	@Override
	public void handle(String packet, boolean checkMac) {
		try {
			IncomingMessages.addToMessageList(new JSONObject(packet), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
