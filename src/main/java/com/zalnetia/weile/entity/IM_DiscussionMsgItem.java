package com.zalnetia.weile.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论组中的一条消息，由消息报文（格式见 IM_Message，sourceToId 为讨论组ID）解析
 */
@SuppressWarnings("serial")
public class IM_DiscussionMsgItem implements java.io.Serializable {
	private String code; // 操作码
	private long time; // 时间（毫秒）
	private String sourceFromId; // 发送者
	private String discussionId; // 讨论组ID
	private String headUrl; // 发送者头像
	private int messageType; // 1 文字 2 表情 3 图片 4 语音 5 位置
	private String content; // 消息 content 对象的 JSON 文本

	public IM_DiscussionMsgItem() {
	}

	public IM_DiscussionMsgItem(JSONObject json) throws JSONException {
		code = IM_Message.optStr(json, "code");
		time = json.optLong("time");
		sourceFromId = IM_Message.optStr(json, "sourceFromId");
		discussionId = IM_Message.optStr(json, "sourceToId");
		headUrl = IM_Message.optStr(json, "headUrl");
		messageType = IM_Message.bodyMessageType(json);
		content = IM_Message.bodyContent(json);
	}

	public long getTime() {
		return time;
	}

	public String getSourceFromId() {
		return sourceFromId;
	}

	public String getDiscussionId() {
		return discussionId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public int getMessageType() {
		return messageType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
