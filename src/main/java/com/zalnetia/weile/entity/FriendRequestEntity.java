/*
 * One friend request as stored locally. The constructor sets the account, time and status, and
 * only status and request_time can change later through setters. image_url and user_nickName have
 * no setters here.
 */
package com.zalnetia.weile.entity;

/**
 * 一条好友请求（存于本地 FriendsRquest 表）
 */
public class FriendRequestEntity {
	private String user_name; // 请求方账号
	private long request_time; // 请求时间
	/**
	 * For example, a request this user sent is saved as 3. A request received starts at 0 and
	 * moves to 1 or 2 once it is handled.
	 */
	private int status; // 0 未处理 1 已同意 2 已拒绝/失败 3 已发出
	private String verifyMsg; // 验证消息
	private String image_url; // 头像地址
	private String user_nickName; // 昵称

	public FriendRequestEntity(String user_name, long request_time, int status) {
		this.user_name = user_name;
		this.request_time = request_time;
		this.status = status;
	}

	public String getUser_name() {
		return user_name;
	}

	public long getRequest_time() {
		return request_time;
	}

	public void setRequest_time(long request_time) {
		this.request_time = request_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getVerifyMsg() {
		return verifyMsg;
	}

	public void setVerifyMsg(String verifyMsg) {
		this.verifyMsg = verifyMsg;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getUser_nickName() {
		return user_nickName;
	}

}
