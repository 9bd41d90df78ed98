/*
 * Holds one request to borrow a member card. Gson fills the private fields by name, so the field
 * names must match the JSON keys, and the class exposes only getters.
 */
package com.zalnetia.weile.entity;

/**
 * 会员卡的一条借卡请求（由 Gson 解析）
 */
public class CardLend {
	private String requestMemberName; // 请求人昵称
	private String requestMemberIconUrl; // 请求人头像
	private String requestMsg; // 请求留言
	private String requestTime; // 请求时间

	public String getRequestMemberName() {
		return requestMemberName;
	}

	public String getRequestMemberIconUrl() {
		return requestMemberIconUrl;
	}

	public String getRequestMsg() {
		return requestMsg;
	}

	public String getRequestTime() {
		return requestTime;
	}

}
