/*
 * Parses the fields shared by direct-chat and discussion messages from one message JSON object.
 * The constructors are package-private, so subclasses must live in this package, and each subclass
 * calls super(json) before reading its own fields. The no-argument constructor leaves every field
 * at its default.
 */
package com.zalnetia.weile.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单聊、讨论组消息共有的部分，由消息报文（格式见 IM_Message）解析
 */
@SuppressWarnings("serial")
public abstract class IM_MsgItem implements java.io.Serializable {
	private String code; // 操作码
	private long time; // 时间（毫秒）
	private String sourceFromId; // 发送者
	private int messageType; // 1 文字 2 表情 3 图片 4 语音 5 位置
	private String content; // 消息 content 对象的 JSON 文本

	IM_MsgItem() {
	}

	IM_MsgItem(JSONObject json) throws JSONException {
		code = IM_Message.optStr(json, "code");
		// optLong gives 0 when time is missing or not numeric.
		time = json.optLong("time");
		sourceFromId = IM_Message.optStr(json, "sourceFromId");
		messageType = IM_Message.bodyMessageType(json);
		content = IM_Message.bodyContent(json);
	}

	public String getCode() {
		return code;
	}

	public long getTime() {
		return time;
	}

	public String getSourceFromId() {
		return sourceFromId;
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
