/*
 * Plain holder for a friend's avatar, user name and phone, filled through its setters.
 */
package com.zalnetia.weile.entity;

/**
 * 借卡时可选择的好友
 */
public class BorrowUser {
	private String icon; // 头像
	private String userName;
	private String phone;

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
