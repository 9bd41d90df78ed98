/*
 * Holds the profile returned after IM login, filled by Gson and passed through an Intent. It also
 * carries separate version numbers for the profile, friend list, blacklist and discussion-group
 * list.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * IM 登录后得到的用户资料（由 Gson 解析，经 Intent 传递）
 */
@SuppressWarnings("serial")
public class IMUserInfo implements Serializable {
	private String nickname;
	private int sex;
	private String headUrl; // 头像地址
	private int version; // IM 资料版本
	private int friendsVersion; // 好友列表版本
	private int blacksVersion; // 黑名单版本
	private int discussionGroupsVersion; // 讨论组列表版本
	/**
	 * Null when the login response lacks jurisdiction; the nested class is Serializable so this
	 * object can still be written whole.
	 */
	private Jurisdiction jurisdiction; // 权限设置

	/** 权限设置 */
	public static class Jurisdiction implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 加好友方式 */
		private int addSetting;

		public int getAddSetting() {
			return addSetting;
		}
	}

	public String getNickname() {
		return nickname;
	}

	public int getSex() {
		return sex;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public int getVersion() {
		return version;
	}

	public int getFriendsVersion() {
		return friendsVersion;
	}

	public int getBlacksVersion() {
		return blacksVersion;
	}

	public int getDiscussionGroupsVersion() {
		return discussionGroupsVersion;
	}

	public Jurisdiction getJurisdiction() {
		return jurisdiction;
	}

}
