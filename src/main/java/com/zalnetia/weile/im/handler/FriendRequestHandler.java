package com.zalnetia.weile.im.handler;

import org.json.JSONObject;

/**
 * 好友请求 (11110001): a row in the message list, unread, with the answer button; 好友请求的应答
 * (11110002): a row telling the answer; an agreed or direct add fetches the friend list again.
 */
public class FriendRequestHandler implements MessageHandler {

	@Override
	public void handle(String packet, boolean checkMac) {
		try {
			JSONObject json = new JSONObject(packet);
			IncomingMessages.addToMessageList(json, true);
			if ("11110002".equals(json.optString("code"))) {
				JSONObject content = IncomingMessages.content(json);
				int result = content == null ? -1 : content.optInt("result", -1);
				if (result == 0 || result == 1) {
					IncomingMessages.reloadFriends();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
