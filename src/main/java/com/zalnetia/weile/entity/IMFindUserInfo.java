/*
 * Holds a user profile found by search, filled by Gson and passed through an Intent as a
 * Serializable, with a nested PrivateSetting that is also Serializable so the whole object graph
 * can be written.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 查找用户得到的用户资料（由 Gson 解析，经 Intent 传递）
 */
@SuppressWarnings("serial")
public class IMFindUserInfo implements Serializable {
	private String memberId;
	private String memberNickname;
	private String memberHeadImgUrl;
	private int memberGender; // 0 男 1 女
	private String memberSignature;
	private String memberMobilePhone;
	/**
	 * The birthday stays as text; callers parse it themselves.
	 */
	private String birthday; // 生日 yyyy-MM-dd
	/**
	 * May be null when the response has no memberPrivateSetting, so check it before calling
	 * getAddSetting.
	 */
	private PrivateSetting memberPrivateSetting; // 隐私设置

	/** 隐私设置 */
	public static class PrivateSetting implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 加好友方式：0 确认后直接添加 1 需发送验证请求 2 拒绝任何人添加 */
		private int addSetting;

		public int getAddSetting() {
			return addSetting;
		}
	}

	public String getMemberId() {
		return memberId;
	}

	public String getMemberNickname() {
		return memberNickname;
	}

	public String getMemberHeadImgUrl() {
		return memberHeadImgUrl;
	}

	public int getMemberGender() {
		return memberGender;
	}

	public String getMemberSignature() {
		return memberSignature;
	}

	public String getMemberMobilePhone() {
		return memberMobilePhone;
	}

	public String getBirthday() {
		return birthday;
	}

	public PrivateSetting getMemberPrivateSetting() {
		return memberPrivateSetting;
	}

}
