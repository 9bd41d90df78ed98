/*
 * Represents one conversation row built from a message JSON object, with the unread count and
 * message type supplied by the caller rather than read from the JSON. The setters let callers
 * change the code, nickname, type, content and count afterwards.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表中的一项（一个会话）。由消息报文解析时，对方昵称和头像取自 content 中的 requestMemberName、requestMemberImgUrl。
 */
@SuppressWarnings("serial")
public class IM_MessageListItem implements Serializable {
	private String sid; // 会话ID
	private String code; // 最后一条消息的操作码
	private long time; // 时间（毫秒）
	private String sourceFromId; // 会话对方（好友或讨论组）ID
	private String nickName; // 对方昵称
	private String headUrl; // 对方头像
	private int messageType; // 1 文字 2 表情 3 图片 4 语音 5 位置
	private String content; // 消息 content 对象的 JSON 文本
	private int count; // 未读数

	public IM_MessageListItem() {
	}

	public IM_MessageListItem(JSONObject json, int count, int messageType) throws JSONException {
		this.count = count;
		// messageType comes from the argument, not from the body, so the caller decides it.
		this.messageType = messageType;
		sid = IM_Message.optStr(json, "sid");
		code = IM_Message.optStr(json, "code");
		time = json.optLong("time");
		sourceFromId = IM_Message.optStr(json, "sourceFromId");
		// content is the JSON text of body.content, or null when that is absent, in which case
		// nickName and headUrl stay null.
		content = IM_Message.bodyContent(json);
		if (content != null) {
			// Reparsing throws JSONException if the text is not a JSON object, and the exception
			// propagates out of the constructor.
			JSONObject contentObj = new JSONObject(content);
			nickName = IM_Message.optStr(contentObj, "requestMemberName");
			headUrl = IM_Message.optStr(contentObj, "requestMemberImgUrl");
		}
	}

	public String getSid() {
		return sid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getTime() {
		return time;
	}

	public String getSourceFromId() {
		return sourceFromId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
