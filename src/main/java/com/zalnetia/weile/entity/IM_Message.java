/*
 * Collects the fields of one outgoing message through setters and turns them into a nested JSON
 * string with getJson. Its package-level helpers optStr, bodyContent and bodyMessageType are what
 * IM_MsgItem, IM_MessageListItem and the other message classes use to read the same layout back,
 * so the writer and the readers must agree on key names.
 */
package com.zalnetia.weile.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条待发送的 IM 消息。getJson 生成的报文格式：
 * {"time","code","sourceFromId","sourceToId","body":{"callbackUrl","messageType","content":{"msg","imgUrl"}}}
 */
public class IM_Message {
	private String time; // 发送时间（毫秒）
	private String code; // 操作码
	private String sourceFromId; // 发送者
	private String sourceToId; // 接收者（好友或讨论组ID）
	private String messageType; // 1 文字 2 表情 3 图片 4 语音 5 位置
	private String msg; // 消息内容
	private String imgUrl; // 图片地址

	/**
	 * 生成发送用的 JSON 报文，失败时返回 null
	 */
	public String getJson() {
		try {
			JSONObject content = new JSONObject();
			// Null text fields are written as "" rather than omitted, so every key except imgUrl
			// is always present.
			content.put("msg", msg == null ? "" : msg);
			if (imgUrl != null) {
				content.put("imgUrl", imgUrl);
			}
			JSONObject body = new JSONObject();
			body.put("callbackUrl", "");
			body.put("messageType", messageType == null ? "" : messageType);
			body.put("content", content);
			JSONObject json = new JSONObject();
			json.put("time", time == null ? "" : time);
			json.put("code", code == null ? "" : code);
			json.put("sourceFromId", sourceFromId == null ? "" : sourceFromId);
			json.put("sourceToId", sourceToId == null ? "" : sourceToId);
			json.put("body", body);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 消息体中的 content 对象（文本形式），没有时为 null */
	static String bodyContent(JSONObject json) throws JSONException {
		JSONObject body = json.optJSONObject("body");
		if (body == null || !body.has("content") || body.isNull("content")) {
			return null;
		}
		// content is a nested object, and getString returns its JSON text, which callers parse
		// again with new JSONObject.
		return body.getString("content");
	}

	/** 消息体中的 messageType，没有时为 0 */
	static int bodyMessageType(JSONObject json) {
		JSONObject body = json.optJSONObject("body");
		// optInt also accepts numeric text, so the "3" written by getJson reads back as 3; a
		// missing or non-numeric value gives 0.
		return body == null ? 0 : body.optInt("messageType");
	}

	/** 字段不存在或为 null 时返回 null */
	static String optStr(JSONObject json, String key) throws JSONException {
		return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSourceFromId(String sourceFromId) {
		this.sourceFromId = sourceFromId;
	}

	public void setSourceToId(String sourceToId) {
		this.sourceToId = sourceToId;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
