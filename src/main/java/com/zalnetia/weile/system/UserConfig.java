/*
 * Gives the current user's uid, read from UserInfoManager on each call, and a fixed directory name
 * for cache that belongs to no user.
 */
package com.zalnetia.weile.system;

import com.zalnetia.weile.utils.UserInfoManager;

/**
 * 当前用户的配置
 */
public class UserConfig {

	/** 不属于某个用户的缓存目录名 */
	public static final String CACHE_DIR = "cache";

	/**
	 * 当前用户的uid，用于用户自己的文件目录
	 */
	public static String getUserId() {
		return UserInfoManager.getUserInfo().uid;
	}
}
