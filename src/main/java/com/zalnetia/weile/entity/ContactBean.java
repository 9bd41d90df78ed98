/*
 * A phone-book contact filled through setters. sortKey orders the contact list, and status records
 * whether the person is already a friend, a member who can be added, or someone to invite.
 */
package com.zalnetia.weile.entity;

/**
 * 手机通讯录中的一个联系人
 */
public class ContactBean {
	private int contactId;
	private String displayName; // 姓名
	private String phoneNum;
	private String sortKey; // 排序键
	/**
	 * A boxed Long, so a contact without a photo can hold null instead of 0.
	 */
	private Long photoId;
	private String lookUpKey;
	private int status; // 1 已添加为好友, 2 会员可添加, 3 非会员可邀请

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public void setLookUpKey(String lookUpKey) {
		this.lookUpKey = lookUpKey;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
