package com.zalnetia.weile.cache;

/**
 * 请求类型枚举
 * 
 */

public enum RequestType {
	// 用户收益
	UserEarnings, 
	// 首页广告
	HomePageAd, 
	// 首页活动及商家
	HomePageActivityAndShop,
	// 好友列表
	FriendList, 
	// 黑名单列表
	BlackFriendList, 
	// 不再提醒用户
	NoNotificationUser, 
	// 广告列表
	ADList, 
	// 广告详情
	ADDetail, 
	// 已读广告列表
	ADList_Read, 
	// 用户偏好
	UserPreference, 
	// 用户偏好人数
	UserPreferenceNum,
	// 乐商家首页广告
	LeShopHome_AD,
	// 乐商家首页分类
	LeShopHome_TYPE,
	// 乐商家首页推荐
	LeShopHome_RECOMMEND,
	// 乐商家首页加盟商家
	LeShopHome_JOIN_SHOPS,
	// 乐商家卡包列表
	LeShopList_Card,
	// 乐商家连锁商家列表
	LeShopList_Chain,
	// 乐商家代金券列表
	LeShopList_Ticket,
	// 外卖商家列表
	DeliveryShopList_Ticket,
	// 乐商家店铺分类
	LeShopClassify,
	// 外卖店铺分类
	DeliveryShopClassify,
	// 乐商家商家详情
	LeShopDetail,
	// 乐商家连锁机构信息
	LeShopChainDetail,
	// 用户朋友动态
	UserFirendTrends,
	// 用户粉丝数
	UserFansNum,
	// 用户直接粉丝
	UserDirectFans,
	// 附近的人
	NearByPeople,
	// 用户动态列表
	UserTrendsFeedList,
	// 专栏列表
	SpecialList,
	// 专栏分类
	SpecialType,
	// 专栏分类(新)
	SpecialTypeNew,
	// 专栏详情
	SpecialDetail,
	// 游客购物车数据
	TouristsShopCartData,
	// 用户基本信息
	UserInfo, 
	// 用户资金信息
	UserFunds,
	// 用户收货地址信息
	UserShopAddress,
	// 用户精选收藏
	UserChoicenessCollect, 
	// 用户评论
	UserNewsComment,
	// 用户广告收藏
	UserCollect_AD,
	// 用户商家收藏
	UserCollect_shop,
	// 用户商品收藏
	UserCollect_goods,
	// 用户定位坐标
	UserLocation,
	// 热门偏好
	HotPreference,
	// 首页精选商品及商家
	HomePageChoiceGoodsAndMerchant,
	// 热门专栏列表
	SpecialHotList,
	// 用户游客信息
	UserTempInfo,
	// 配置列表
	ConfigList,
	// 专栏全部分类
	SpecialAllCategory,
	// 精选专栏
	SelectionSpecialty,
	// 专栏猜你喜欢
	SpecialGuesLike;

}
