package com.zalnetia.weile.cache;

/**
 * 缓存键: names a kind of cached data. Each key is stored under the RequestType of the same name.
 */
public enum CacheKey {
	// 好友列表
	FriendList,
	// 黑名单列表
	BlackFriendList,
	// 用户粉丝数量
	UserFansNum,
	// 我的资讯评论列表
	UserNewsComment,
	// 我的精选收藏列表
	UserChoicenessCollect,
	// 我的商品收藏列表
	UserCollect_goods,
	// 我的商家收藏列表
	UserCollect_shop,
	// 系统的配置信息
	ConfigList;

	public RequestType toRequestType() {
		return RequestType.valueOf(name());
	}
}
