/*
 * Reads the logged-in user's member number from UserInfoManager on each call and keeps no copy.
 */
package com.zalnetia.weile.system;

import com.zalnetia.weile.utils.UserInfoManager;

/**
 * 当前登录账户的信息
 */
public class AccountInfo {

	/**
	 * 当前用户的会员号
	 */
	public static String getMemberNo() {
		return UserInfoManager.getUserInfo().memberId;
	}
}
