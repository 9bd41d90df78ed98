package com.zalnetia.weile.cache;

/**
 * 缓存类
 */
public enum CacheType {

	// 用户收益
	UserEarnings,
	// 首页广告
	HomePageAd,
	// 好友列表
	FriendList,
	// 黑名单列表
	BlackFriendList,
	// 趣味互动
	ADList,
	// 动态详情
	ADDetail,
	// 已读文章
	ADList_Read,
	// 用户偏好
	UserPreference,
	// 用户偏好的数量
	UserPreferenceNum,
	// 乐券商家列表
	LeShopList_Card,
	// 乐购票商家列表
	LeShopList_Ticket,
	// 乐购票分类信息
	LeShopClassify,
	// 乐购票详情
	LeShopDetail,
	// 朋友动态
	UserFirendTrends,
	// 用户粉丝数量
	UserFansNum,
	// 用户直接粉丝
	UserDirectFans,
	// 用户附近的人
	NearByPeople,
	// 用户我的动态
	UserTrendsFeedList,
	
	// 商家
	// 专题列表
	SpecialList,
	// 专题分类
	SpecialType,
	// 专题详情
	SpecialDetail,
	
	//游客模式购物车信息
	TouristsShopCartData,
	// 我
	// 用户信息
	UserInfo,
	// 乐园卡，乐园币
	UserFunds,
	// 用户商家积分地址
	UserShopAddress,
	// 我的精选收藏列表
	UserChoicenessCollect, 
	// 我的资讯评论列表
	UserNewsComment,
	//我的广告收藏列表
	UserCollect_AD,
	//我的商家收藏列表
	UserCollect_shop,
	//我的商品收藏列表
	UserCollect_goods,
	//用户所在位置
	UserLocation,
	// 热门偏好
	HotPreference,

	// 首页商家商品Model
	HomePageChoiceGoodsAndMerchant,
	//特卖专题为您优选首页信息
	SpecialHotList,
	//用户临时信息：包括=地址信息/第三方登录信息
	UserTempInfo,

	// 系统的配置信息
	ConfigList;

}
