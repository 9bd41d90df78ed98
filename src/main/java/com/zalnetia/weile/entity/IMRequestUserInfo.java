/*
 * Reads the sender's details of a friend request from a JSON object in the constructor; text
 * fields go through optStr and the gender through optInt.
 */
package com.zalnetia.weile.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友请求中请求方的资料
 */
public class IMRequestUserInfo {
	private String requestMemberId;
	private String requestMemberName;
	private String requestMemberImgUrl;
	private int requestMemberGender; // 0 男
	private String msg; // 验证消息

	public IMRequestUserInfo(JSONObject json) throws JSONException {
		requestMemberId = optStr(json, "requestMemberId");
		requestMemberName = optStr(json, "requestMemberName");
		requestMemberImgUrl = optStr(json, "requestMemberImgUrl");
		// optInt yields 0 when the field is missing or not a number, which is the same value used
		// for male.
		requestMemberGender = json.optInt("requestMemberGender");
		msg = optStr(json, "msg");
	}

	/** 字段不存在或为 null 时返回 null */
	private static String optStr(JSONObject json, String key) throws JSONException {
		// Checks has() and isNull() first so getString never throws on an absent key.
		return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
	}

	public String getRequestMemberId() {
		return requestMemberId;
	}

	public String getRequestMemberName() {
		return requestMemberName;
	}

	public String getRequestMemberImgUrl() {
		return requestMemberImgUrl;
	}

	public int getRequestMemberGender() {
		return requestMemberGender;
	}

	public String getMsg() {
		return msg;
	}

}
