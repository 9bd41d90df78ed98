/*
 * One discussion-group message: IM_MsgItem parses the common fields, and the constructor adds the
 * group id and the sender's avatar from the same JSON object.
 */
package com.zalnetia.weile.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论组中的一条消息，由消息报文（格式见 IM_Message，sourceToId 为讨论组ID）解析
 */
@SuppressWarnings("serial")
public class IM_DiscussionMsgItem extends IM_MsgItem {
	private String discussionId; // 讨论组ID
	private String headUrl; // 发送者头像

	public IM_DiscussionMsgItem() {
	}

	public IM_DiscussionMsgItem(JSONObject json) throws JSONException {
		super(json);
		discussionId = IM_Message.optStr(json, "sourceToId");
		headUrl = IM_Message.optStr(json, "headUrl");
	}

	public String getDiscussionId() {
		return discussionId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

}
