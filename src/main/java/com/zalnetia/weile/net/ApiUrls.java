/*
 * Gives the pages one place to get service addresses. Each method returns what a HttpRequestUrl or
 * ServiceUrl getter returns and adds nothing of its own, so an address only changes where that
 * getter builds it.
 */
package com.zalnetia.weile.net;

import org.json.JSONException;

/**
 * @ClassName: ApiUrls
 * @Description: 好友圈、收藏等页面使用的接口地址, 取自 ServiceUrl / HttpRequestUrl
 */
public class ApiUrls {

	/** 用户资料 act=requestUserInfo */
	public static String userInfoUrl() throws JSONException {
		// Read from HttpRequestUrl; friendCircleUrl, getFriendRequestUrl, choicenessCollectUrl,
		// deleteCollectUrl and getImConnectUrl read ServiceUrl instead.
		return HttpRequestUrl.getUserInfoUrl();
	}

	/** 好友圈最新动态 act=getLatestDynamic */
	public static String friendCircleUrl() throws JSONException {
		// Declares JSONException like every getter here and lets it reach the caller unhandled.
		return ServiceUrl.getLatestDynamicUrl();
	}

	/** 邀请人资料 act=inquireRecommandUserInfo */
	public static String inviterInfoUrl() throws JSONException {
		return HttpRequestUrl.inquireRecommandUserInfo();
	}

	/** 发送好友请求 act=addFriendRequest */
	public static String getFriendRequestUrl() throws JSONException {
		return ServiceUrl.getAddFriendRequestUrl();
	}

	/** 粉丝统计 act=requestRecomandedRelationshipStatistics */
	public static String fansCountUrl() throws JSONException {
		return HttpRequestUrl.getRecommendRelationshipStatistics();
	}

	/** 我的店铺订单统计 act=requestGoodsOrderCount */
	public static String shopInfoUrl() throws JSONException {
		return HttpRequestUrl.requestGoodsOrderCount();
	}

	/** 动态评论 act=addFriendTrendComment */
	public static String trendCommentUrl() throws JSONException {
		// trendCommentUrl, sendCommentUrl, getCommentTrendUrl and commentUrl all return this one
		// address, so callers of any of them reach the same act.
		return HttpRequestUrl.getAddFriendTrendCommentUrl();
	}

	/** 动态评论 act=addFriendTrendComment */
	public static String sendCommentUrl() throws JSONException {
		return HttpRequestUrl.getAddFriendTrendCommentUrl();
	}

	/** 动态评论 act=addFriendTrendComment */
	public static String getCommentTrendUrl() throws JSONException {
		return HttpRequestUrl.getAddFriendTrendCommentUrl();
	}

	/** 评论或回复评论 act=addFriendTrendComment */
	public static String commentUrl() throws JSONException {
		return HttpRequestUrl.getAddFriendTrendCommentUrl();
	}

	/** 删除动态 act=deleteFriendTrendByTrendId */
	public static String deleteTrendUrl() throws JSONException {
		return HttpRequestUrl.getDeleteFriendTrendUrl();
	}

	/** 举报动态 act=requestReportFriendsTrend */
	public static String trendTextUrl() throws JSONException {
		return HttpRequestUrl.getReportFriendsTrendUrl();
	}

	/** 我的资讯评论 act=requestMyNewsCommentList */
	public static String newsCommentUrl() throws JSONException {
		return HttpRequestUrl.requestMyNewsCommentList();
	}

	/** 我收藏的精选资讯 */
	public static String choicenessCollectUrl() throws JSONException {
		// The two news collection addresses come from ServiceUrl, while the goods and shop
		// collection addresses below come from HttpRequestUrl.
		return ServiceUrl.getMyCollectNewsListUrl();
	}

	/** 批量取消收藏 */
	public static String deleteCollectUrl() throws JSONException {
		return ServiceUrl.getBatchCancelMyCollectionUrl();
	}

	/** 我收藏的商品 act=requestCollectGoodsList */
	public static String getCollectGoodsUrl() throws JSONException {
		return HttpRequestUrl.getCollectGoodList();
	}

	/** 我收藏的商家 act=requestMyCollectMerchantList */
	public static String getCollectShopUrl() throws JSONException {
		return HttpRequestUrl.getCollectShopList();
	}

	/** IM 登录 act=imLogin */
	public static String getImConnectUrl() throws JSONException {
		// The IM login address is read from ServiceUrl, like the friend circle and friend request
		// ones.
		return ServiceUrl.getImLoginUrl();
	}
}
