/*
 * Gson-filled discussion-group member holding only an id and an avatar URL, used as the element
 * type of IM_DiscussionItem.getMemberList.
 */
package com.zalnetia.weile.entity;

/**
 * 讨论组的一个成员（由 Gson 解析）
 */
public class IM_DiscussionMemberItem {
	private String memberId;
	private String memberHeadImgUrl; // 头像地址

	public String getMemberId() {
		return memberId;
	}

	public String getMemberHeadImgUrl() {
		return memberHeadImgUrl;
	}

}
