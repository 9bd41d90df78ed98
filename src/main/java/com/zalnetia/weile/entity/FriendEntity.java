/*
 * Profile of one friend, filled through a constructor or the setters. The two five-argument
 * constructors differ only in whether the last argument is the online flag or sex, so the other
 * field keeps its default.
 */
package com.zalnetia.weile.entity;

/**
 * 好友信息（旧的 XMPP 好友列表使用；IM_Friend 是其子类）
 */
public class FriendEntity {
	private String user_id; // 用户ID（XMPP 账号）
	private String user_name; // 昵称
	private String user_image_url; // 头像地址
	private String user_detail; // 个性签名
	private String user_remark_name; // 备注名
	private String groupName; // 所在分组，"block" 为黑名单
	private int sex; // 0 男 1 女
	private boolean available; // 是否在线

	public FriendEntity() {
	}

	/**
	 * In this constructor sex stays 0, which reads as male under the field's coding.
	 */
	public FriendEntity(String user_id, String user_name, String user_image_url, String user_detail, boolean available) {
		this.user_id = user_id;
		this.user_name = user_name;
		this.user_image_url = user_image_url;
		this.user_detail = user_detail;
		this.available = available;
	}

	/**
	 * In this constructor available stays false, so the friend counts as offline until
	 * setAvailable is called.
	 */
	public FriendEntity(String user_id, String user_name, String user_image_url, String user_detail, int sex) {
		this.user_id = user_id;
		this.user_name = user_name;
		this.user_image_url = user_image_url;
		this.user_detail = user_detail;
		this.sex = sex;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_image_url() {
		return user_image_url;
	}

	public void setUser_image_url(String user_image_url) {
		this.user_image_url = user_image_url;
	}

	public String getUser_detail() {
		return user_detail;
	}

	public void setUser_detail(String user_detail) {
		this.user_detail = user_detail;
	}

	public String getUser_remark_name() {
		return user_remark_name;
	}

	public void setUser_remark_name(String user_remark_name) {
		this.user_remark_name = user_remark_name;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

}
