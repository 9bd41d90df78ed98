package com.zalnetia.weile.net;

import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.secret.AESCrypto;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: JsonBuilder
 * @Description: 与 ApiUrls 对应的请求体, 取自 ApiRequestBuilder / HttpRequestBody
 */
public class JsonBuilder {

	/** 用户资料, uuid 为用户手机号 */
	public static String userInfoParams(String uuid) throws JSONException {
		return HttpRequestBody.requestUserInfo(uuid);
	}

	/** 好友圈最新动态, 只带 session */
	public static String friendCircleParams() throws JSONException {
		return ApiRequestBuilder.buildSessionOnlyRequest();
	}

	/** 邀请人资料 */
	public static String inviterInfoParams(String memberNo) throws JSONException {
		return HttpRequestBody.inquireRecommandUserInfo(memberNo);
	}

	/**
	 * 好友请求
	 *
	 * @param userDomain 对方的 IM 帐号 (用户名@域名), 只取用户名部分
	 */
	public static String buildFriendRequest(String userDomain) throws JSONException {
		String toUser = userDomain;
		if (toUser != null && toUser.indexOf("@") > 0) {
			toUser = toUser.substring(0, toUser.indexOf("@"));
		}
		return ApiRequestBuilder.buildMemberMessageRequest(DeviceConfig.getLastUserName(), toUser, "", "");
	}

	/** 我的店铺订单统计 */
	public static String shopInfo() throws JSONException {
		return HttpRequestBody.requestGoodsOrderCount();
	}

	/** 动态评论 */
	public static String trendComment(long trendId, String content) throws JSONException {
		return HttpRequestBody.addFriendTrendComment(trendId, content);
	}

	/** 动态评论 */
	public static String commentParams(long trendId, String content) throws JSONException {
		return HttpRequestBody.addFriendTrendComment(trendId, content);
	}

	/** 我的资讯评论, 按页 */
	public static String newsCommentParams(int pageIndex) throws JSONException {
		return HttpRequestBody.requestMyNewsCommentList(pageIndex);
	}

	/** 我收藏的精选资讯, 按页 */
	public static String choicenessCollectParams(int pageIndex) throws JSONException {
		return ApiRequestBuilder.buildIndexPage20Request(pageIndex);
	}

	/** 批量取消收藏, type 为收藏类型 */
	public static String deleteCollectParams(ArrayList<String> ids, int type) throws JSONException {
		return ApiRequestBuilder.buildIdsTypeRequest(ids, type);
	}

	/** 我收藏的商品, 按页 */
	public static String buildCollectGoodsParams(int page) throws JSONException {
		return HttpRequestBody.getCollectGoodList(page);
	}

	/** 我收藏的商家, 按页 */
	public static String buildCollectShopParams(int page) throws JSONException {
		return HttpRequestBody.getCollectShopList(page);
	}

	/**
	 * IM 登录, 带当前位置
	 */
	public static JSONObject buildImConnectParams(String userPhone, String latitude, String longitude) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("username", userPhone);
		data.put("lat", latitude);
		data.put("lng", longitude);
		JSONObject request = new JSONObject();
		request.put("session", DeviceConfig.getSessionId());
		request.put("data", AESCrypto.encrypt(DeviceConfig.getAuthKey(), data.toString()));
		request.put("encryptType", 1);
		return request;
	}
}
