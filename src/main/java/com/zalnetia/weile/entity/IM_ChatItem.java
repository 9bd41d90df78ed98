/*
 * One direct-chat message: the shared fields come from IM_MsgItem, and the constructor adds only
 * the receiver taken from sourceToId.
 */
package com.zalnetia.weile.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单聊中的一条消息，由消息报文（格式见 IM_Message）解析
 */
@SuppressWarnings("serial")
public class IM_ChatItem extends IM_MsgItem {
	private String sourceToId; // 接收者

	public IM_ChatItem() {
	}

	public IM_ChatItem(JSONObject json) throws JSONException {
		super(json);
		sourceToId = IM_Message.optStr(json, "sourceToId");
	}

}
