/*
 * Builds the JSON request bodies the app sends to its server, one static method per call, each
 * returning the serialized text for whatever code posts it. Most methods fill an inner data object
 * with the call's fields, then wrap it in an outer envelope that holds the session from
 * SystemVal.getSssionId(), an encryptType flag and the data. Where the flag is 1, the builders
 * mostly pass the inner JSON text through AESCrypto.encrypt with SystemVal.getAuthKey(), so data
 * becomes a ciphertext string; where it is 0, data is nested as a plain object or left out. The
 * class keeps no state of its own: values taken from SystemVal are read at the moment each method
 * runs, so a body reflects the session, uuid and key current at build time, not at send time.
 */
package com.zalnetia.weile.net;

import android.text.TextUtils;

import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.GoodEntity;
import com.zalnetia.weile.entity.GoodEntity_S;
import com.zalnetia.weile.entity.MineBankCardEntity;
import com.zalnetia.weile.entity.MineRechargeEntity;
import com.zalnetia.weile.entity.PreferenceItemEntity;
import com.zalnetia.weile.entity.ReturnGoodEntity;
import com.zalnetia.weile.entity.ShopCartEntity;
import com.zalnetia.weile.entity.TicketEntity;
import com.zalnetia.weile.entity.UserBasisInfoEntity;
import com.zalnetia.weile.entity.WithDrawMoneyEntity;
import com.zalnetia.weile.system.SystemVal;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.secret.AESCrypto;
import com.zalnetia.weile.utils.secret.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestBody {

	/**
	 * Turns the inner object into its JSON text and passes that to AESCrypto.encrypt with the auth
	 * key read from SystemVal at this moment. The result is a string, so callers put it as the
	 * envelope's data value instead of nesting an object. A body built here keeps the key that was
	 * current when it was built.
	 */
	private static String encrypt(JSONObject data) {
		return AESCrypto.encrypt(SystemVal.getAuthKey(), data.toString());
	}

	/**
	 * Encrypts text the caller has already serialized, for example a JSON array built outside this
	 * class. Calling toString on a String returns that same string, so the text is encrypted
	 * exactly as given. A null argument throws NullPointerException before anything is encrypted.
	 */
	private static String encryptArray(String data){
		return AESCrypto.encrypt(SystemVal.getAuthKey(), data.toString());
	}
	/**
	 * Flat body with no session and no data wrapper: imageType and encryptType 0 sit side by side
	 * at the top level, so the server reads the image type directly from the envelope.
	 */
	public static String inquireBootImages(int imageType) throws JSONException {
		JSONObject request = new JSONObject();
		request.put("imageType", imageType);
		request.put("encryptType", 0);
		return request.toString();
	}

	/**
	 * @Title 获取session 请求实体
	 * @Description
	 * @return
	 * @throws JSONException
	 * @see
	 */
	public static String reuqestSession() throws JSONException {
		// Device identity goes flat at the top level with no session field. platform, channel and
		// networkType are fixed at 0 and brand is the literal android. version here is
		// SystemVal.versionName, while requestAuthentication sends SystemVal.versionCode under the
		// same key, so the two calls report different version values.
		JSONObject data = new JSONObject();
		data.put("uuid", SystemVal.getUuid());
		data.put("version", SystemVal.versionName);
		data.put("platform", 0);
		data.put("brand", "android");
		data.put("channel", 0);
		data.put("networkType", 0);
		data.put("encryptType", 0);

		return data.toString();
	}

	/**
	 * @Title:requestAuthentication()
	 * @Description: TODO(身份验证)
	 * @return
	 * @throws JSONException
	 */
	public static String requestAuthentication() throws JSONException {
		// Flat unencrypted body that pairs the session held by SystemVal with the device uuid. If
		// SystemVal returns null for either, that key is simply absent, because Android's
		// JSONObject.put removes a key when the value is null instead of storing a JSON null.
		JSONObject data = new JSONObject();
		data.put("session", SystemVal.getSssionId());
		data.put("uuid", SystemVal.getUuid());
		data.put("version", SystemVal.versionCode);
		data.put("encryptType", 0);
		return data.toString();
	}

	/**
	 * @Title:reuqestLoginPeopleNearly
	 * @Description: 登陆附近人
	 * @param lat
	 * @param lng
	 * @return
	 * @throws JSONException
	 */
	public static String reuqestLoginPeopleNearly(double lat, double lng)
			throws JSONException {
		// Coordinates go into a plain nested data object with encryptType 0 and no session field.
		// Unlike the login builders there is no -1000 check here, so whatever values are passed
		// are sent. JSONObject.put throws JSONException for NaN or infinite doubles, so such
		// values fail the whole call.
		JSONObject data = new JSONObject();
		data.put("lat", lat);
		data.put("lng", lng);

		JSONObject request = new JSONObject();
		request.put("encryptType", 0);
		request.put("data", data);
		return request.toString();
	}

	/**
	 * @Title:requestVersionUpdate
	 * @Description: TODO(检查版本更新)
	 * @return
	 * @throws JSONException
	 */
	public static String requestVersionUpdate() throws JSONException {
		// temernalType is fixed at 1 and travels unencrypted inside a nested data object next to
		// the session.
		JSONObject data = new JSONObject();
		data.put("temernalType", 1);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		request.put("data", data);
		return request.toString();
	}

	/**
	 * @Title:requestSendIdentyingCode(请求验证码)
	 * @Description: TODO
	 * @param uid
	 * @param recommendTelephone
	 * @param vcode
	 * @return
	 * @throws JSONException
	 */
	public static String requestSendIdentyingCode(String uid,
			String recommendTelephone, String vcode) throws JSONException {
		// Sent without a session and without encryption; ver carries SystemVal.versionName next to
		// the caller's uuid, referrer phone and vcode.
		JSONObject data = new JSONObject();
		data.put("uuid", uid);
		data.put("recommendTelephone", recommendTelephone);
		data.put("vcode", vcode);
		data.put("ver", SystemVal.versionName);

		JSONObject request = new JSONObject();
		request.put("data", data);
		request.put("encryptType", 0);
		return request.toString();
	}

	/*
	 * 注册请求实体
	 */
	public static String requestRegisterBody(String uid, String password,
			String remmand_num, String identifyingCode, String nickName)
			throws JSONException {
		// Registration fields are nested in plain form with encryptType 0 and no session. The
		// password is put exactly as received, with no MD5Util step as in requestLoginBody, and
		// remmand_num goes out under the key recommendTelephone.
		JSONObject data = new JSONObject();
		data.put("uuid", uid);
		data.put("password", password);
		data.put("recommendTelephone", remmand_num);
		data.put("identifyingCode", identifyingCode);
		data.put("nickName", nickName);

		JSONObject request = new JSONObject();
		request.put("data", data);
		request.put("encryptType", 0);
		return request.toString();
	}

	/*
	 * 发送重置密码验证请求
	 */
	public static String requestSendRestPasswordCode(String uuid)
			throws JSONException {
		// Only the uuid is sent, in a plain nested object with encryptType 0 and no session field.
		JSONObject data = new JSONObject();
		data.put("uuid", uuid);

		JSONObject request = new JSONObject();
		request.put("data", data);
		request.put("encryptType", 0);
		return request.toString();
	}

	/*
	 * 获取动态交易码
	 */
	public static String requestSendIdentyingCodeForTradeCode()
			throws JSONException {
		// The envelope holds only the session and encryptType 1; there is no data key at all, so
		// nothing is passed to the encrypt helper.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		return request.toString();
	}

	/*
	 * 重置交易码
	 */
	public static String requestSetAccountPassword(String identifyCode,
			String password) throws JSONException {
		// Code and new password are placed in one object and encrypted together. The password is
		// put as given; no MD5Util call is applied here.
		JSONObject data = new JSONObject();

		data.put("identifyCode", identifyCode);
		data.put("password", password);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 重置用户密码
	 */
	public static String requestResetPassword(String uuid,
			String identifyCode, String password) throws JSONException {
		// Runs without a session and with encryptType 0, so uuid, code and new password are nested
		// as a plain object. The password is not passed through MD5Util before being put.
		JSONObject data = new JSONObject();
		data.put("uuid", uuid);
		data.put("identifyCode", identifyCode);
		data.put("password", password);

		JSONObject request = new JSONObject();
		request.put("data", data);
		request.put("encryptType", 0);
		return request.toString();
	}

	/*
	 * 修改用户密码
	 */

	public static String requestUpdatePassword(String oldPassword,
			String password) throws JSONException {
		// Both passwords go into the encrypted data exactly as passed in; no MD5Util call is made
		// here, unlike the password handling in requestLoginBody and verifyTracePassword.
		JSONObject data = new JSONObject();
		data.put("oldPassword", oldPassword);
		data.put("password", password);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 修改交易码
	 */
	public static String requestUpdateAccountPassword(String oldPassword,
			String identifyCode, String password) throws JSONException {
		// Same shape as requestUpdatePassword with the identifying code added; the three values
		// are encrypted as one object and none of them is hashed here.
		JSONObject data = new JSONObject();
		data.put("oldPassword", oldPassword);
		data.put("identifyCode", identifyCode);
		data.put("password", password);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 意见反馈
	 */
	public static String requestFeedBack(String content) throws JSONException {
		// The feedback text becomes a single-field object, content, which is encrypted and sent
		// with the session.
		JSONObject data = new JSONObject();
		data.put("content", content);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 新闻评论
	 */
	public static String requestAddNewsComment(String content, String newsId)
			throws JSONException {
		// Comment text and the news id are encrypted together; newsId is a string and is sent as a
		// JSON string.
		JSONObject data = new JSONObject();
		data.put("content", content);
		data.put("newsId", newsId);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 登录请求实体
	 */
	public static String requestLoginBody(String uid, String password,
			double lat, double lng) throws JSONException {
		// Credential login body, sent with encryptType 0 and the data nested as a plain object.
		JSONObject data = new JSONObject();
		data.put("uuid", uid);
		// The password is replaced by the result of MD5Util.getMD5 before it is put, so the raw
		// text the user typed is not placed in the body.
		data.put("password", MD5Util.getMD5(password));
		// -1000 in either coordinate means no location: then neither lat nor lng is added. For
		// example lat 30.5 with lng -1000 sends no coordinates at all, while lat 30.5 with lng
		// 104.0 sends both.
		if (lat != -1000 && lng != -1000) {
			data.put("lat", lat);
			data.put("lng", lng);
		}

		// No session key is added in this overload; the body is only the plain data object and
		// encryptType 0.
		JSONObject request = new JSONObject();
		request.put("data", data);
		request.put("encryptType", 0);
		return request.toString();
	}

	/*
	 * 自动登录请求实体
	 */
	public static String requestLoginBody(double lat, double lng)
			throws JSONException {
		// Overload without uuid or password. If either coordinate is -1000 nothing is added and
		// data is sent as an empty object {}, still nested under the data key.
		JSONObject data = new JSONObject();
		if (lat != -1000 && lng != -1000) {
			data.put("lat", lat);
			data.put("lng", lng);
		}

		// Like the credential overload, this body carries no session field and nests data
		// unencrypted with encryptType 0.
		JSONObject request = new JSONObject();
		request.put("data", data);
		request.put("encryptType", 0);
		return request.toString();
	}

	/*
	 * 是否有最新新闻消息
	 */
	public static String requestNewsRedWarn() throws JSONException {
		// Envelope holding only the session and encryptType 0; there is no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		return request.toString();
	}

	/*
	 * 新闻列表
	 */
	public static String requestNewsList() throws JSONException {
		// Envelope holding only the session and encryptType 1; no data key is present, so nothing
		// is encrypted despite the flag.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		return request.toString();
	}

	/**
	 * @Title:reuqestNewsCommentList
	 * @Description: 获取评论列表
	 * @return
	 * @throws JSONException
	 */
	public static String reuqestNewsCommentList(String newsId,
			String currentIndex, String pageCount) throws JSONException {
		// currentIndex and pageCount arrive as strings and are sent as JSON strings, so a page
		// index of 1 appears as "1" inside the encrypted object, unlike the builders that put int
		// page values.
		JSONObject data = new JSONObject();
		data.put("newsId", newsId);
		data.put("currentIndex", currentIndex);
		data.put("pageCount", pageCount);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 收藏新闻
	 */
	public static String requestNewsCollect(String newsId) throws JSONException {
		// A single newsId is encrypted and sent with the session; requestCancelNewsCollection
		// builds an identical body.
		JSONObject data = new JSONObject();
		data.put("newsId", newsId);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 取消收藏新闻
	 */
	public static String requestCancelNewsCollection(String newsId)
			throws JSONException {
		// Same body shape as requestNewsCollect; only the caller's choice of method tells the two
		// apart, the JSON is identical for the same newsId.
		JSONObject data = new JSONObject();
		data.put("newsId", newsId);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 首页广告列表请求数据
	 */
	public static String requestHomePageAdList() throws JSONException {
		// Envelope holding only the session and encryptType 0, with no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		return request.toString();
	}

	/*
	 * 广告列表数据
	 */
	public static String requestAdList(int regionId) throws JSONException {
		// Paging is fixed: page 1 with a page size of 200. regionId is converted to text first, so
		// a region of 12 is sent as the JSON string "12", not the number 12.
		JSONObject data = new JSONObject();
		data.put("currentIndex", 1);
		data.put("pageCount", 200);
		data.put("regionId", String.valueOf(regionId));

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 广告详情
	 */
	public static String requestAdDetailInfo(int adId) throws JSONException {
		// adId is an int here and is put as a JSON number, unlike uploadAdClickInfo which takes
		// the id as a string.
		JSONObject data = new JSONObject();
		data.put("adId", adId);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 查询用户优惠券
	 */
	public static String inquireMerchantCardStore(String merchantId,
			String cardId, int cardType) throws JSONException {
		// merchantId and cardId are strings and cardType a number; all three are encrypted
		// together in one object.
		JSONObject data = new JSONObject();
		data.put("merchantId", merchantId);
		data.put("cardId", cardId);
		data.put("cardType", cardType);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 上报广告列表数据
	 */
	public static String uploadAdClickInfo(String adId) throws JSONException {
		// The ad id is a string and is sent under adId inside the encrypted data.
		JSONObject data = new JSONObject();
		data.put("adId", adId);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 上报广告分享平台数据
	 */
	public static String uploadAdClickInfo2(String adId,int plat) throws JSONException {
		// The ad id goes under the key advId here, not adId as in uploadAdClickInfo, and the
		// platform code under sharePlat.
		JSONObject data = new JSONObject();
		data.put("advId", adId);
		data.put("sharePlat",plat);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}
	/**
	 * 首页上报广告点击
	 * 
	 * @throws JSONException
	 */
	public static String uploadHomeAdClickInfo(String adId)
			throws JSONException {
		// The session is read from the SystemVal.sessionID field directly rather than through
		// getSssionId(), which the other builders in this class call.
		JSONObject data = new JSONObject();
		data.put("adId", adId);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.sessionID);
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/**
	 * 热点搜索广告
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static String searchAdList() throws JSONException {
		// The search term is the fixed literal keyword, not a parameter, with page 1 and ten
		// results per page.
		JSONObject data = new JSONObject();
		data.put("currentIndex", 1);
		data.put("pageCount", 10);
		data.put("keyword", "keyword");

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 上传通讯录
	 */
	public static String requestContactBook(JSONArray jsonArray)
			throws JSONException {
		// The caller's JSONArray itself becomes the encrypted payload without being wrapped in an
		// object, so the decrypted data is a bare array. A null array throws NullPointerException
		// when toString is called.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put(
				"data",
				AESCrypto.encrypt(SystemVal.getAuthKey(),
						jsonArray.toString()));
		return request.toString();
	}

	/**
	 * 推荐关系
	 * 
	 * @param recommendTelephone
	 * @return
	 * @throws JSONException
	 */
	public static String requestRelationship(String recommendTelephone)
			throws JSONException {
		// The referrer phone is the only field and is encrypted as a one-key object.
		JSONObject data = new JSONObject();
		data.put("recommendTelephone", recommendTelephone);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/**
	 * @title 获取自己个人中心的基本信息
	 */
	public static String requestUserInfo(String uuid) throws JSONException {
		// The uuid comes from the caller, not from SystemVal, so the body can ask about any member
		// id passed in.
		JSONObject data = new JSONObject();
		data.put("uuid", uuid);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/**
	 * @title 好友动态
	 */
	public static String requestFriendsTrend(int currentIndex)
			throws JSONException {
		// Page size is fixed at 10; only the page index comes from the caller.
		JSONObject data = new JSONObject();
		data.put("currentIndex", currentIndex);
		data.put("pageCount", 10);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	/**
	 * @title 请求消息列表
	 */
	public static String inquireMessageList(String lastDateTime)
			throws JSONException {
		// Always asks for page 1 with twenty items after lastDateTime. A null lastDateTime drops
		// that key, because JSONObject.put removes a key when given null.
		JSONObject data = new JSONObject();
		data.put("lastDateTime", lastDateTime);
		data.put("currentIndex", 1);
		data.put("pageCount", 20);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	/**
	 * @title 删除我的动态
	 */
	public static String requestDeleteFriendTrend(String trendId)
			throws JSONException {
		// The trend id is a string and is the only field in the encrypted data.
		JSONObject data = new JSONObject();
		data.put("trendId", trendId);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();

	}

	/**
	 * @title 举报动态
	 */
	public static String requestReportFriendsTrend(String complainContent,
			String traceId) throws JSONException {

		// Complaint text and the traced item id are encrypted together; the key is traceId even
		// though the parameter names the item being reported.
		JSONObject data = new JSONObject();
		data.put("complainContent", complainContent);
		data.put("traceId", traceId);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	/**
	 * @title 动态评论
	 */
	public static String requestFriendsTrendComment(long tid, int currentIndex)
			throws JSONException {
		// tid is a long and is put as a JSON number; page size is fixed at 20.
		JSONObject data = new JSONObject();

		data.put("tid", tid);
		data.put("currentIndex", currentIndex);
		data.put("pageCount", 20);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);

		request.put("data", encrypt(data));
		return request.toString();
	}

	/**
	 * @title 添加评论
	 */
	public static String addFriendTrendComment(long tid, String content)
			throws JSONException {
		// Same tid as requestFriendsTrendComment, paired with the comment text; both are encrypted
		// as one object.
		JSONObject data = new JSONObject();

		data.put("tid", tid);
		data.put("content", content);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);

		request.put("data", encrypt(data));
		return request.toString();

	}

	/**
	 * @title 查询好友动态时间
	 */
	public static String inquireLastMemberTraceTime() throws JSONException {
		// Envelope holding only the session and encryptType 0, with no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		return request.toString();
	}

	/**
	 * @Title:requestMyNearPeople
	 * @Description: 我的附近人列表
	 * @param currentIndex
	 * @param lat
	 * @param lng
	 * @param sex
	 * @return
	 * @throws JSONException
	 */
	public static String requestMyNearPeople(int currentIndex, double lat,
			double lng, int sex) throws JSONException {
		// Only lat is compared with -1000, and when it matches both lat and lng are left out; a
		// real lat with lng -1000 still sends both. sex is omitted when it equals 3, so no sex key
		// is sent in that case. Page size is fixed at 9.
		JSONObject data = new JSONObject();
		if (lat != -1000) {
			data.put("lat", lat);
			data.put("lng", lng);
		}
		if (sex != 3) {
			data.put("sex", sex);
		}

		data.put("currentIndex", currentIndex);
		data.put("pageCount", 9);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/**
	 * Fixed to page 1 with a page size of 1, so a single item is requested.
	 */
	public static String requestQuestionnaire() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("currentIndex", 1);
		data.put("pageCount", 1);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	// 新品首发
	public static String getNewProductHead() throws JSONException {
		// Putting null for data removes the key in Android's JSONObject, so the body holds only
		// session and encryptType 0.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", null);
		request.put("encryptType", 0);
		return request.toString();
	}

	// 大家都在买
	public static String getRecommendCommodities(int currentPage)
			throws JSONException {
		// Page size is fixed at 20; the caller's page number is sent as currentIndex.
		JSONObject data = new JSONObject();
		data.put("pageCount", 20);
		data.put("currentIndex", currentPage);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 优惠商品
	public static String getRecommendProtionGoods(int currentPage, int orderType, int orderValue) throws JSONException {
		// orderType and orderValue are passed through unchanged next to the fixed page size of 20.
		JSONObject data = new JSONObject();
		data.put("pageCount", 20);
		data.put("currentIndex", currentPage);
		data.put("orderType", orderType);
		data.put("orderValue", orderValue);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 全部商品
	public static String getAllKindsGoodsList(String type, int currentPage)
			throws JSONException {
		// type is a string and is sent as a JSON string next to the fixed page size of 20.
		JSONObject data = new JSONObject();
		data.put("type", type);
		data.put("pageCount", 20);
		data.put("currentIndex", currentPage);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 首页列表
	public static String getHomePageGoodsList() throws JSONException {
		// As in getNewProductHead, the null data removes the key, leaving only session and
		// encryptType 0.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", null);
		request.put("encryptType", 0);
		return request.toString();
	}

	/**
	 * @title 商品详情
	 */
	public static String requestGoodsDetailInfo(int gid) throws JSONException {
		// gid is an int and is put as a JSON number inside the encrypted data.
		JSONObject data = new JSONObject();
		data.put("gid", gid);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	/**
	 * The null data is dropped by JSONObject.put, so the body holds only session and encryptType
	 * 0.
	 */
	public static String getAdList() throws JSONException {
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", null);
		request.put("encryptType", 0);
		return request.toString();
	}

	/**
	 * Produces the same body as getAdList: session and encryptType 0 with no data key.
	 */
	public static String getGoodsList() throws JSONException {
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", null);
		request.put("encryptType", 0);
		return request.toString();
	}
	
	/**
	 * Produces the same body as getAdList and getGoodsList; the null data leaves no data key.
	 */
	public static String getAdAndGoodsList() throws JSONException {
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", null);
		request.put("encryptType", 0);
		return request.toString();
	}
	
	// 收藏广告
	public static String requestAdCollect(int adId) throws JSONException {
		// adId is an int here and goes out as a JSON number.
		JSONObject data = new JSONObject();
		data.put("adId", adId);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 获取收藏广告列表
	public static String getCollectAdList(int currentPage) throws JSONException {
		// Page size fixed at 20; getCollectGoodList and getCollectShopList build identical bodies
		// for the same page.
		JSONObject data = new JSONObject();
		data.put("pageCount", 20);
		data.put("currentIndex", currentPage);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 获取商品列表
	public static String getCollectGoodList(int currentPage)
			throws JSONException {
		// Identical body to getCollectAdList for the same page number.
		JSONObject data = new JSONObject();
		data.put("pageCount", 20);
		data.put("currentIndex", currentPage);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}


	
	// 获取商家列表
		public static String getCollectShopList(int currentPage)
				throws JSONException {
			// Identical body to getCollectAdList for the same page number.
			JSONObject data = new JSONObject();
			data.put("pageCount", 20);
			data.put("currentIndex", currentPage);

			JSONObject request = new JSONObject();
			request.put("session", SystemVal.getSssionId());
			request.put("data", encrypt(data));
			request.put("encryptType", 1);
			return request.toString();
		}

	// 商品收藏
	public static String requestGoodsCollect(String gid) throws JSONException {
		// gid is a string and is sent as a JSON string; requestRemoveCollectGoodsService builds
		// the same body.
		JSONObject data = new JSONObject();
		data.put("gid", gid);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 取消商品收藏
	public static String requestRemoveCollectGoodsService(String gid)
			throws JSONException {
		// Same body as requestGoodsCollect for the same gid.
		JSONObject data = new JSONObject();
		data.put("gid", gid);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 获取订单列表
	public static String getGoodOrderStatusList(String status, int currentPage)
			throws JSONException {
		// status is sent as a string next to the fixed page size of 20.
		JSONObject data = new JSONObject();
		data.put("currentIndex", currentPage);
		data.put("pageCount", 20);
		data.put("status", status);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 查询订单详情
	public static String requestGoodsOrderDetail(long orderDispatchId, int type)
			throws JSONException {
		// orderDispatchId is a long and type an int; both are encrypted together.
		JSONObject data = new JSONObject();
		data.put("orderDispatchId", orderDispatchId);
		data.put("type", type);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 查询设置
	public static String requestInquireSettting() throws JSONException {
		// Envelope with the session and encryptType 1 but no data key, so nothing is encrypted.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		return request.toString();
	}

	// 修改（或新增）设置
	public static String requestUpdateSetting(String addressBookSetting,
			String tencentSetting, String sinaSetting) throws JSONException {
		// The three setting strings are sent as given; a null value drops its key because
		// JSONObject.put removes keys set to null.
		JSONObject data = new JSONObject();

		data.put("addressBookSetting", addressBookSetting);
		data.put("tencentSetting", tencentSetting);
		data.put("sinaSetting", sinaSetting);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 取消授权
	public static String requestCancelAccessTaken(String type)
			throws JSONException {
		// The type string is the only field in the encrypted data.
		JSONObject data = new JSONObject();

		data.put("type", type);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 会员关系--我的推荐--查询会员推荐数和返佣总额（统计信息）
	public static String requestRecommendRelationshipStatistics()
			throws JSONException {

		// Envelope holding only the session and encryptType 0, with no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		return request.toString();
	}

	// 会员关系--我的推荐--查询我推荐的会员请求体
	public static String requestRecomandedRelationshipList(int currentIndex,
			int degree) throws JSONException {
		// The degree parameter is sent under the key memberDegree, with a fixed page size of 20.
		JSONObject data = new JSONObject();

		data.put("currentIndex", currentIndex);
		data.put("pageCount", 20);
		data.put("memberDegree", degree);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	// 查询直接会员（根据会员名称模糊查询）
	public static String requestInquireDirectMemberByName(String keywords)
			throws JSONException {
		// The search text is sent under keywords inside the encrypted data.
		JSONObject data = new JSONObject();

		data.put("keywords", keywords);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	// 商品评论列表
	public static String getGoodCommentList(String gid, int currentPage,
			int type) throws JSONException {
		// gid is a string, type a number, with a fixed page size of 20.
		JSONObject data = new JSONObject();
		data.put("currentIndex", currentPage);
		data.put("pageCount", 20);
		data.put("gid", gid);
		data.put("type", type);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 退出登录
	public static String requestLogout() throws JSONException {
		// Envelope holding only the session and encryptType 0, with no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		return request.toString();

	}

	// 获取个人信息列表
	public static String getLoginUserInfo() throws JSONException {
		// The null data removes the key, so only session and encryptType 0 are sent.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", null);
		request.put("encryptType", 0);
		return request.toString();
	}

	// 更新用户个人信息
	public static String getUpdateMemberProfile(UserBasisInfoEntity ue)
			throws JSONException {
		// uuid comes from SystemVal rather than from the entity, so the profile always targets the
		// member SystemVal holds at call time.
		JSONObject data = new JSONObject();
		data.put("uuid", SystemVal.getUuid());

		// Each optional text field is added only when it is non-null and non-empty, so a field
		// cleared on the entity is left out rather than sent as an empty string.
		if (ue.getNickname() != null && !TextUtils.isEmpty(ue.getNickname()))
			data.put("nickName", ue.getNickname());
		// sex is sent unconditionally, whatever value the entity holds.
		data.put("sex", ue.getSex());
		if (ue.getBirthday() != null && !TextUtils.isEmpty(ue.getBirthday()))
			data.put("memberBirthday", ue.getBirthday());

		// The four location keys go together: they are added only when the location text is
		// present, and then the province, city and district ids are sent whatever their values.
		if (ue.getLocaiton() != null && !TextUtils.isEmpty(ue.getLocaiton())) {
			data.put("local", ue.getLocaiton());
			data.put("homeProvince", ue.getLocation_province_id());
			data.put("homeCity",ue.getLocation_city_id());
			data.put("regionId", ue.getLocation_district_id());	
		}

		if (ue.getSignature() != null
				&& !TextUtils.isEmpty(ue.getSignature()))
			data.put("signature", ue.getSignature());

		// Entity getters and wire keys differ: getMonthlyincome goes to monthIncomeScope, getPost
		// to jobPosition, getEducation to degree and getHome to address.
		if (ue.getMonthlyincome() != null
				&& !TextUtils.isEmpty(ue.getMonthlyincome()))
			data.put("monthIncomeScope", ue.getMonthlyincome());

		if (ue.getHouse() != null && !TextUtils.isEmpty(ue.getHouse()))
			data.put("hasHouse", ue.getHouse());

		if (ue.getMarry() != null && !TextUtils.isEmpty(ue.getMarry()))
			data.put("isMarraied", ue.getMarry());

		if (ue.getPost() != null && !TextUtils.isEmpty(ue.getPost()))
			data.put("jobPosition", ue.getPost());

		// A height or weight of 0 counts as unset and is not sent, so 0 itself can never be
		// submitted through this method.
		if (ue.getHeight() != 0)
			data.put("height", ue.getHeight());

		if (ue.getWeight() != 0)
			data.put("weight", ue.getWeight());

		if (ue.getIndustry() != null && !TextUtils.isEmpty(ue.getIndustry()))
			data.put("industry", ue.getIndustry());
		if (ue.getEducation() != null
				&& !TextUtils.isEmpty(ue.getEducation()))
			data.put("degree", ue.getEducation());

		// The keys tansportation and isMarraied are spelled as the request carries them; changing
		// their spelling changes what the server receives.
		if (ue.getTraffic() != null && !TextUtils.isEmpty(ue.getTraffic()))
			data.put("tansportation", ue.getTraffic());

		if (ue.getHome() != null && !TextUtils.isEmpty(ue.getHome()))
			data.put("address", ue.getHome());

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 查询用户信息
	public static String getUserInfo(String uuid) throws JSONException {
		// Same shape as requestUserInfo: a caller-supplied uuid encrypted as a one-key object.
		JSONObject data = new JSONObject();
		data.put("uuid", uuid);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 更新用户信息
	public static String updataUserInfo(String updataKey, String updataValue)
			throws JSONException {
		// The caller chooses the key as well as its value, so any single field name can be sent. A
		// null value removes the key and leaves an empty object to encrypt; a null key makes
		// JSONObject.put throw.
		JSONObject data = new JSONObject();
		data.put(updataKey, updataValue);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	// 获取商品分类栏目
	public static String getProductCategory() throws JSONException {
		// The null data removes the key, so only session and encryptType 0 are sent.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", null);
		request.put("encryptType", 0);
		return request.toString();
	}

	// 按分类获取商品列表
	public static String getGoodListForCategory(String gid, int currentIndex)
			throws JSONException {
		// The gid parameter is sent under the key type, with a fixed page size of 20.
		JSONObject data = new JSONObject();
		data.put("type", gid);
		data.put("currentIndex", currentIndex);
		data.put("pageCount", 20);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();

	}

	//  添加商品到购买车
	public static String addGoodsCar(String data)
			throws JSONException {
		// data is text the caller has already serialized; it is encrypted as given, so its
		// structure is defined by the caller rather than here.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encryptArray(data));
		request.put("encryptType", 1);
		return request.toString();
			}
	/*
	 * 获取商品购物车列表
	 */
	public static String requestGoodsCartList(int currentIndex)
			throws JSONException {
		// Page size fixed at 20; the caller's page index is sent as currentIndex.
		JSONObject data = new JSONObject();

		data.put("currentIndex", currentIndex);
		data.put("pageCount", 20);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	//更改购物车对应商品数量
	public static String UpdateGoodsCount(long gid,long itemId,int count) throws JSONException{
		// gid and itemId are longs and count an int; together they name one cart line and its new
		// quantity.
		JSONObject data = new JSONObject();
		data.put("gid", gid);
		data.put("itemId", itemId);
		data.put("count", count);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}
	//清空购物车
	public static String requestCleanUpGoodsCart(ArrayList<GoodEntity_S>list) throws JSONException{
		// One {gid, itemId} object is added per list entry, in list order. An empty list still
		// sends goods as an empty array, and a null list throws NullPointerException at size().
		JSONObject data = new JSONObject();
		JSONArray array = new JSONArray();
		for(int i = 0;i < list.size();i++){
			JSONObject jb =new JSONObject();
			jb.put("gid", list.get(i).getGid());
			jb.put("itemId", list.get(i).getItemId());
			array.put(jb);
		}
		data.put("goods", array);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}
	
	/*
	 * 查询收货地址
	 */
	public static String requestQueryDeliveryAddress() throws JSONException {
		// Envelope holding only the session and encryptType 0, with no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		return request.toString();
	}

	/*
	 * 添加收货地址
	 */
	public static String addDeliveryAddress(int province, int city, int county,
			String persMobile, String persName, String postcode,
			String address, String isDefault) throws JSONException {
		// isDefault is a string parameter and is sent as a JSON string; the region ids are ints
		// sent as numbers.
		JSONObject data = new JSONObject();
		data.put("province", province);
		data.put("city", city);
		data.put("county", county);
		data.put("persMobile", persMobile);
		data.put("persName", persName);
		data.put("postcode", postcode);
		data.put("address", address);
		data.put("isDefault", isDefault);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/**
	 * Matches the parameter overload field for field, reading each value from the entity.
	 */
	public static String addDeliveryAddress(DeliveryAddressEntity dae)
			throws JSONException {
		JSONObject data = new JSONObject();
		data.put("province", dae.getProvince());
		data.put("city", dae.getCity());
		data.put("county", dae.getCounty());
		data.put("persMobile", dae.getPersMobile());
		data.put("persName", dae.getPersName());
		data.put("postcode", dae.getPostcode());
		data.put("address", dae.getAddress());
		// isDefault is turned into text by concatenation with an empty string, so 1 is sent as
		// "1", matching the string type used by the parameter overload.
		data.put("isDefault", "" + dae.getIsDefault());

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 修改收货地址
	 */
	public static String updateDeliveryAddress(long addressId, int province,
			int city, int county, String persMobile, String persName,
			String postcode, String address, String isDefault)
			throws JSONException {
		// Same fields as addDeliveryAddress with addressId, a long, added first to name the
		// address being changed.
		JSONObject data = new JSONObject();
		data.put("addressId", addressId);

		data.put("province", province);
		data.put("city", city);
		data.put("county", county);
		data.put("persMobile", persMobile);
		data.put("persName", persName);
		data.put("postcode", postcode);
		data.put("address", address);
		data.put("isDefault", isDefault);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/**
	 * Entity form of updateDeliveryAddress; addressId comes from the entity.
	 */
	public static String updateDeliveryAddress(DeliveryAddressEntity dae)
			throws JSONException {
		JSONObject data = new JSONObject();
		data.put("addressId", dae.getAddressId());

		data.put("province", dae.getProvince());
		data.put("city", dae.getCity());
		data.put("county", dae.getCounty());
		data.put("persMobile", dae.getPersMobile());
		data.put("persName", dae.getPersName());
		data.put("postcode", dae.getPostcode());
		data.put("address", dae.getAddress());
		// As in the add overload, isDefault is converted to a string by concatenation, so both
		// overloads send the same JSON type.
		data.put("isDefault", "" + dae.getIsDefault());

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}

	/*
	 * 删除收货地址
	 */
	public static String deleteDeliveryAddress(String addressId)
			throws JSONException {
		// addressId is a string here, sent as a JSON string, whereas updateDeliveryAddress takes
		// it as a long and sends a number.
		JSONObject data = new JSONObject();
		data.put("addressId", addressId);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		request.put("data", encrypt(data));
		return request.toString();
	}


	/**
	 * Flattens the shopping cart into one goodList for ordering, together with the address, pay
	 * service and account-use flag.
	 */
	public static String requestCreateOrder(ArrayList<ShopCartEntity> list_shopCart,
			long addressId,int isUseAccount,int payServicer) throws JSONException {
		JSONObject data = new JSONObject();
		JSONArray goodList = new JSONArray();
		for(int i = 0;i < list_shopCart.size();i++){
			// Each shop's goods are walked in order; a null goods list for any shop throws
			// NullPointerException at size().
			ArrayList<GoodEntity> list_goods = list_shopCart.get(i).getGoodsList();
			for(int j = 0;j < list_goods.size();j++){
				// Only goods with isBuy() true are added, and each gets its own shop's leave
				// message as content. For example, shop A with three goods of which two are
				// marked, and shop B with none marked, give two entries, both carrying shop A's
				// message.
				if(list_goods.get(j).isBuy()){
					JSONObject object = new JSONObject();
					object.put("gid", list_goods.get(j).getGid());
					object.put("itemId", list_goods.get(j).getItemId());
					object.put("count", list_goods.get(j).getGoodsCount());
					object.put("content", list_shopCart.get(i).getLeaveMessage());
					goodList.put(object);
				}
			}
		}
		
		// If no goods are marked, goodList is still sent as an empty array next to the address and
		// payment fields.
		data.put("goodList", goodList);
		data.put("addressId", addressId);
		data.put("payServicer", payServicer);
		data.put("isUseAccount", isUseAccount);
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/*
	 * 取消订单
	 */
	
	public static String requestCancleOrder(String orderId) throws JSONException{
		// The orderId parameter is sent under the key dispatchId.
		JSONObject data = new JSONObject();
		data.put("dispatchId", orderId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/*
	 * 添加第三方accessToken
	 */
	public static String addAccessToken(String accessToken,String expireTime,int type,String openAPI,String openKey) throws JSONException{
		// Stores a third-party token with its expiry string and type code in the encrypted data.
		JSONObject data = new JSONObject();
		data.put("accessToken", accessToken);
		data.put("expireTime", expireTime);
		data.put("type", type);
		// openAPI and openKey are sent only when type is 1; for other types they are dropped even
		// if the caller passed values.
		if(type == 1){
			data.put("openAPI", openAPI);
			data.put("openKey", openKey);
		}
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/*
	 * 资讯分享数据上报
	 */
	public static String requestNewsShare(String newsId,String type) throws JSONException{
		// newsId and type are both strings and are sent as JSON strings.
		JSONObject data = new JSONObject();
		data.put("newsId", newsId);
		data.put("type", type);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/*
	 * 广告分享数据上报
	 */
	public static String requestAdShare(String adId,String type) throws JSONException{
		// Same shape as requestNewsShare with adId in place of newsId.
		JSONObject data = new JSONObject();
		data.put("adId", adId);
		data.put("type", type);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/*
	 * 商品分享统计上报
	 */
	public static String requestGoodsShare(String gid,String type) throws JSONException{
		// Same shape as requestNewsShare with gid in place of newsId.
		JSONObject data = new JSONObject();
		data.put("gid", gid);
		data.put("type", type);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/*
	 * 分享维度信息
	 */
	public static String requestShareDimentionInfo(String type) throws JSONException{
		// type is the only field in the encrypted data.
		JSONObject data = new JSONObject();
		data.put("type", type);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 添加动态
	 * @throws JSONException 
	 */
	public static String addFriendDynamic(String content,String location) throws JSONException{
		// content and location are strings sent as given; a null location drops that key.
		JSONObject data = new JSONObject();
		data.put("content", content);
		data.put("location", location);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType",1);
		request.put("data", encrypt(data));
		return request.toString();
	} 
	/**
	 * An empty inner object is encrypted, so the ciphertext is of the text {}.
	 */
	public static String addFriendDynamictest() throws JSONException{
		JSONObject data = new JSONObject();
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType",1);
		request.put("data", encrypt(data));
		return request.toString();
	} 
	/**
	 * The inner object holds request with the literal value aa and is nested as plain JSON under
	 * encryptType 0.
	 */
	public static String addFriendDynamictest1() throws JSONException{
		JSONObject data = new JSONObject();
		data.put("request", "aa");
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType",0);
		request.put("data", data);
		return request.toString();
	} 
	/**
	 * 热门商品搜索列表
	 * @param keyword
	 * @param currentIndex
	 * @return
	 * @throws JSONException 
	 */
	public static String searchGoodsList(String keyword,int currentIndex) throws JSONException{
		// Page size is fixed at 20; keyword and page index come from the caller.
		JSONObject data = new JSONObject();
		data.put("currentIndex", currentIndex);
		data.put("pageCount", 20);
		data.put("keyword", keyword);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType",1);
		return request.toString();
	}
	/**
	 * 获取热门商品列表
	 * @return
	 * @throws JSONException 
	 */
	public static String getHotGoodsList() throws JSONException{
		// The null data removes the key, so only session and encryptType 0 are sent.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", null);
		request.put("encryptType", 0);
		return request.toString();
	}
	/**
	 * 获取个人创富提现资料
	 * @return
	 * @throws JSONException
	 */
	public static String getFundsData() throws JSONException{
		// Same body as getHotGoodsList: session and encryptType 0, with no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", null);
		request.put("encryptType", 0);
		return request.toString();
	}
	/**
	 * 获取个人收益列表
	 * @param type
	 * @param currentIndex
	 * @return
	 * @throws JSONException
	 */
	public static String getInComeList(int type, int currentIndex) throws JSONException {
		// type and page index are ints, with a fixed page size of 20.
		JSONObject data = new JSONObject();
		data.put("currentIndex", currentIndex);
		data.put("pageCount", 20);
		data.put("type", type);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 查看收益详情
	 * @param type
	 * @param incomeId
	 * @return
	 * @throws JSONException
	 */
	public static String getInComeDetail(int type , String incomeId) throws JSONException{
		// incomeId is a string and type an int; both are encrypted together.
		JSONObject data = new JSONObject();
		data.put("incomeId", incomeId);
		data.put("type", type);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 更改收益账户
	 * @param accountName
	 * @param type
	 * @param idNumber
	 * @return
	 * @throws JSONException
	 */
	public static String updataAccount(String accountName,int type,String idNumber) throws JSONException{
		// accountName, type and idNumber are encrypted together; idNumber is sent as given.
		JSONObject data = new JSONObject();
		data.put("accountName", accountName);
		data.put("type", type);
		data.put("idNumber",idNumber);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 更改创富提现银行卡信息
	 * @param bankAccountNo
	 * @param bankAccountName
	 * @param bankName
	 * @param provinceName
	 * @param cityname
	 * @param branch
	 * @return
	 * @throws JSONException
	 */
	public static String saveOrUpdateAccount(String bankAccountNo , String bankAccountName , String bankName ,
			 String provinceName,  String cityname,  String branch) throws JSONException{
		// The cityname parameter lands under cityName and branch under bankBranch; the other keys
		// match their parameter names.
		JSONObject data = new JSONObject();
		data.put("bankAccountNo", bankAccountNo );
		data.put("bankAccountName", bankAccountName );
		data.put("bankName", bankName );
		data.put("bankBranch", branch );
		data.put("provinceName", provinceName );
		data.put("cityName", cityname );

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		
		return request.toString();
		
	}
	/**
	 * 获取创富提现账户
	 * @return
	 * @throws JSONException
	 */
	public static String DrawAccountInfo() throws JSONException{
		// The null data removes the key, so only session and encryptType 0 are sent.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", null);
		request.put("encryptType", 0);
		return request.toString();
	}
	/**
	 * 创富提现
	 * @param wdme
	 * @return
	 * @throws JSONException
	 */
	public static String withDrawMoney(WithDrawMoneyEntity wdme) throws JSONException{
		// Entity getters map to different wire keys: getAccountNo to bankAccountNo, getAccountName
		// to bankAccountName and getBrandName to bankName. The password is put as the entity holds
		// it, with no MD5Util call here.
		JSONObject data = new JSONObject();
		data.put("withDrawAmout", wdme.getWithDrawAmout());
		data.put("password", wdme.getPassword());
		data.put("bankAccountNo", wdme.getAccountNo());
		data.put("bankAccountName", wdme.getAccountName());
		data.put("bankName",wdme.getBrandName());
		data.put("type", wdme.getType());
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/**
	 * 充值流水
	 * @param amount
	 * @param payType
	 * @return
	 * @throws JSONException
	 */
	public static String getTraceFlow(String amount,int payType) throws JSONException{
		// amount is sent as a string and payType under the key payService.
		JSONObject data = new JSONObject();
		data.put("amount", amount);
		data.put("payService", payType);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 通知服务器 充值是否成功
	 * @param tradeFlowId
	 * @param tradeStatus
	 * @return
	 * @throws JSONException
	 */
	public static String recharge(String tradeFlowId,int tradeStatus) throws JSONException{
		// tradeFlowId identifies the flow and tradeStatus carries the caller's status code
		// unchanged.
		JSONObject data = new JSONObject();
		data.put("tradeFlowId", tradeFlowId);
		data.put("tradeStatus", tradeStatus);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 支付密码验证
	 * @param password
	 * @return
	 * @throws JSONException
	 */
	public static String verifyTracePassword(String password) throws JSONException{
		// The password is replaced by the result of MD5Util.getMD5 before being encrypted with the
		// rest of the data.
		JSONObject data = new JSONObject();
		data.put("password", MD5Util.getMD5(password));
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 总订单支付
	 * @param totalOrderId
	 * @return
	 * @throws JSONException
	 */
	public static String totalOrderPay(long totalOrderId) throws JSONException{
		// The totalOrderId parameter is sent under the key orderId as a JSON number.
		JSONObject data = new JSONObject();
		data.put("orderId", totalOrderId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 子订单支付
	 * @param dispatchId
	 * @return
	 * @throws JSONException
	 */
	public static String detailOrderPay(long dispatchId) throws JSONException{
		// dispatchId is a long here and is sent as a number.
		JSONObject data = new JSONObject();
		data.put("dispatchId", dispatchId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 验证订单是否可支付
	 * @param dispatchId
	 * @return
	 * @throws JSONException
	 */
	public static String checkOrder(String dispatchId) throws JSONException{
		// dispatchId is a string here and is sent as a JSON string, unlike detailOrderPay.
		JSONObject data = new JSONObject();
		data.put("dispatchId", dispatchId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 确认手机充值
	 * @param dispatchId
	 * @return
	 * @throws JSONException
	 */
	public static String confirmMobileRecharge(String dispatchId) throws JSONException{
		// The dispatchId parameter is sent under the key chargeFlow.
		JSONObject data = new JSONObject();
		data.put("chargeFlow", dispatchId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 取消广告收藏
	 * @param adId
	 * @return
	 * @throws JSONException
	 */
	public static String requestCancelAdCollection(String adId) throws JSONException{
		// adId is a string here, whereas requestAdCollect takes an int and sends a number.
		JSONObject data = new JSONObject();
		data.put("adId", adId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 取消收藏  共用
	 * @param ids
	 * @param type
	 * @return
	 * @throws JSONException 
	 */
	public static String requestRemoveCollect(ArrayList<String> ids ,int type) throws JSONException{
		// Every id gets the same type value, so one call covers items of a single kind. For
		// example ids ["4","9"] with type 2 give ids [{id:"4",type:2},{id:"9",type:2}]; an empty
		// list sends an empty array.
		JSONObject data = new JSONObject();
		JSONArray array = new JSONArray();
		for(int i = 0;i < ids.size();i++){
			JSONObject object = new JSONObject();
			object.put("id", ids.get(i));
			object.put("type", type);
			array.put(object);
		}
		data.put("ids", array);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 根据Usberid获取动态列表
	 * @param uid
	 * @param currentIndex
	 * @return  
	 * @throws JSONException 
	 */
	public static String getTrendByUid(String uid , int currentIndex) throws JSONException{
		// uid is sent under uuid, with a fixed page size of 10.
		JSONObject data = new JSONObject();
		data.put("uuid", uid);
		data.put("currentIndex", currentIndex);
		data.put("pageCount", 10);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * LBS:偏好LBS请求体
	 * @return
	 * @throws JSONException
	 */
	public static String inquireFirstPreferences() throws JSONException{
		// Envelope holding only the session and encryptType 0, with no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		return request.toString();
	}
	/**
	 * Same body as inquireFirstPreferences.
	 */
	public static String searchAllPreferences() throws JSONException{
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		return request.toString();
	}
	/**
	 * 选项偏好搜索请求报文
	 * @param keyword
	 * @param type
	 * @return
	 * @throws JSONException
	 */
	public static String searchPreferences(String keyword,int type) throws JSONException{
		// Fixed to page 1 with six results; searchRelatedPreferences builds an identical body for
		// the same arguments.
		JSONObject data = new JSONObject();
		data.put("type", type);
		data.put("keyword", keyword);
		data.put("currentIndex", 1);
		data.put("pageCount", 6);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 查询相关标签
	 * @param keyword
	 * @param type
	 * @return
	 * @throws JSONException
	 */
	public static String searchRelatedPreferences(String keyword,int type) throws JSONException{
		// Identical body to searchPreferences for the same keyword and type.
		JSONObject data = new JSONObject();
		data.put("type", type);
		data.put("keyword", keyword);
		data.put("currentIndex", 1);
		data.put("pageCount", 6);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * Fixed to page 1 with nine results; no filter fields are sent.
	 */
	public static String getHotPreferences() throws JSONException{
		JSONObject data = new JSONObject();
		data.put("currentIndex", 1);
		data.put("pageCount", 9);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * Envelope holding only the session and encryptType 0, with no data key.
	 */
	public static String searchPreferencesCount() throws JSONException{
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		return request.toString();
	}
	/**
	 * 提交偏好
	 * @return
	 * @throws JSONException
	 */
	public static String submitPreferences(HashMap<String, PreferenceItemEntity> map) throws JSONException{
		// Map keys are ignored; only each value's tagId, tagName and tagClass are sent, in the
		// HashMap's iteration order, which is not defined. An empty map sends an encrypted empty
		// array.
		JSONArray array = new JSONArray();
		
		Iterator<Map.Entry<String, PreferenceItemEntity>> iter = map.entrySet().iterator(); 
		while(iter.hasNext()){
			Map.Entry<String,PreferenceItemEntity> entry = iter.next() ;
			
			JSONObject jsonObject = new JSONObject() ;
			jsonObject.put("tagId", entry.getValue().getTagId());
			jsonObject.put("tagName", entry.getValue().getTagName());
			jsonObject.put("tagClass", entry.getValue().getTagClass());
			
			array.put(jsonObject) ;
		}
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		// The bare array is encrypted as the payload, not wrapped in an object, so the decrypted
		// data is a JSON array.
		request.put("data", AESCrypto.encrypt(SystemVal.getAuthKey(), array.toString()));
		return request.toString();
	}
	/**
	 * 删除偏好
	 * @return
	 * @throws JSONException
	 */
	public static String deletePreference(String memberTagId) throws JSONException{
		// memberTagId is the only field in the encrypted data.
		JSONObject data = new JSONObject();
		data.put("memberTagId", memberTagId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/*
	 * 查询偏好
	 */
	public static String inquirePreferences() throws JSONException{
		// Envelope holding only the session and encryptType 0, with no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		return request.toString();
	}
	/*
	 * 商家列表请求报文
	 */
	public static String requestSellerList(String cityName, long type, int distance,
			int mode, double lat, double lng, int currentIndex) throws JSONException {
		// lat and lng are sent unconditionally here, with no -1000 check, next to a fixed page
		// size of 20.
		JSONObject data = new JSONObject();
		data.put("cityName", cityName);
		data.put("type", type);
		data.put("distance", distance);
		data.put("mode", mode);
		data.put("lat", lat);
		data.put("lng", lng);
		data.put("currentIndex", currentIndex);
		data.put("pageCount", 20);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 
	* 类说明 优惠商家全城
	 */
	public static String requestBusinessesList(int businessType, String cityId,
			long type, int distance, int mode,
			double lat, double lng, int currentIndex) throws JSONException {
		// City-wide merchant query with businessType and optional location.
		JSONObject data = new JSONObject();
		data.put("type", type);
		data.put("distance", distance);
		data.put("mode", mode);
		data.put("businessType", businessType);	
		// An empty or null cityId is replaced by the fixed string "53", so the cityId key is
		// always present.
		if(!TextUtils.isEmpty(cityId)){
			data.put("cityId", cityId);
		}
		else{
			data.put("cityId", "53");
		}
		// Each coordinate is checked on its own, so lat 30.5 with lng -1000 sends lat alone,
		// unlike builders that drop both when one is unknown.
		if(lat != -1000){
			data.put("lat", lat);
		}
		if(lng != -1000){
			data.put("lng", lng);
		}
		data.put("currentIndex", currentIndex);
		data.put("pageCount", 20);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 
	* 类说明 模糊查询商家
	 */
	public static String requestBusinessesList(String cityName, long type, int distance,
			int mode, String keyWord,
			double lat, double lng, int currentIndex) throws JSONException {
		// Keyword overload: the keyWord parameter goes under keyword, and lat and lng are sent
		// without any -1000 check.
		JSONObject data = new JSONObject();
		data.put("cityName", cityName);
		data.put("type", type);
		data.put("distance", distance);
		data.put("mode", mode);
		data.put("keyword", keyWord);			
		data.put("lat", lat);			
		data.put("lng", lng);
		data.put("currentIndex", currentIndex);
		data.put("pageCount", 20);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/*
	 * 商家详情请求报文
	 */
	public static String requestSellerDetail(String merchantId)
			throws JSONException {
		// merchantId is a string here and is sent as a JSON string.
		JSONObject data = new JSONObject();
		data.put("merchantId", merchantId);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/*
	 * 热门商品列表
	 */
	public static String requestHotProductList()
			throws JSONException {
		// Envelope with the session and encryptType 1 but no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		return request.toString();
	}
	/*
	 * 商家分类列表
	 */
	public static String requestMerchantCategory()
			throws JSONException {
		// Envelope holding only the session and encryptType 0, with no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		return request.toString();
	}
	/*
	 * 商家评论列表
	 */
	public static String requestSellerCommentList(long merchantId,
			int currentIndex) throws JSONException {
		// merchantId is a long here and is sent as a number, with a fixed page size of 20.
		JSONObject data = new JSONObject();
		data.put("merchantId", merchantId);
		data.put("currentIndex", currentIndex);
		data.put("pageCount", 20);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/*
	 * 获取商家微卡券评论列表
	 */
	public static String getMerchantCardReview(String merchantId,
			int currentIndex) throws JSONException {
		// Same fields as requestSellerCommentList but merchantId is a string, so it is sent as a
		// JSON string.
		JSONObject data = new JSONObject();
		data.put("merchantId", merchantId);
		data.put("currentIndex", currentIndex);
		data.put("pageCount", 20);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/*
	 * 评论商家
	 */
	public static String commentSeller(long merchantId, String content, int star)
			throws JSONException {
		// The star rating is an int passed through unchanged; no range is enforced here.
		JSONObject data = new JSONObject();
		data.put("merchantId", merchantId);
		data.put("content", content);
		data.put("star", star);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/*
	 * 分享商家返利流水上报
	 */
	public static String requestMerchantShare(long merchantId, int type)
			throws JSONException {
		// merchantId is a long and type an int; both go into the encrypted data.
		JSONObject data = new JSONObject();
		data.put("merchantId", merchantId);
		data.put("type", type);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/*
	 * 商家收藏
	 */
	public static String requestMerchantCollect(String merchantId,
			int type) throws JSONException {
		// merchantId is a string here, sent with the caller's type code.
		JSONObject data = new JSONObject();
		data.put("merchantId", merchantId);
		data.put("type", type);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/*
	* 类说明	首页统计信息 
	*/
	public static String inquireHomePageStatics() throws JSONException {
		// Envelope with the session and encryptType 1 but no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * @Title:inquireRecommandUserInfo
	 * @Description: 获取推荐人信息
	 * @param memberId
	 * @return
	 * @throws JSONException
	 */
	public static String inquireRecommandUserInfo(String memberId) throws JSONException {
		// memberId is the only field in the encrypted data.
		JSONObject data = new JSONObject();
		data.put("memberId", memberId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 查询提现账户
	 * @return
	 * @throws JSONException
	 */
	public static String inquireAccDrawAccountList() throws JSONException {
		// Envelope with the session and encryptType 1 but no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 添加提现账户
	 * @param bankCard
	 * @return
	 * @throws JSONException
	 */
	public static String insertAccDrawAccount(MineBankCardEntity bankCard) throws JSONException {
		// Entity getters map to differently named keys: getBankId fills bankName,
		// getBankCardProvinceId fills provinceName and getBankCardCityId fills cityName, so the
		// ids are sent under the name keys.
		JSONObject data = new JSONObject();
		data.put("bankAccountNo", bankCard.getBankCardNum());
		data.put("bankAccountName", bankCard.getBankCardName());
		data.put("bankName", bankCard.getBankId());
		data.put("bankBranch", bankCard.getBankCardSubbranch());
		data.put("provinceName", bankCard.getBankCardProvinceId());
		data.put("cityName", bankCard.getBankCardCityId());

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 修改提现账户
	 * @param bankCard
	 * @return
	 * @throws JSONException
	 */
	public static String updateAccDrawAccount(MineBankCardEntity bankCard) throws JSONException {
		// Same mapping as insertAccDrawAccount with getId added as drawAccountId to select the
		// account being changed.
		JSONObject data = new JSONObject();
		data.put("drawAccountId", bankCard.getId());
		data.put("bankAccountNo", bankCard.getBankCardNum());
		data.put("bankAccountName", bankCard.getBankCardName());
		data.put("bankName", bankCard.getBankId());
		data.put("bankBranch", bankCard.getBankCardSubbranch());
		data.put("provinceName", bankCard.getBankCardProvinceId());
		data.put("cityName", bankCard.getBankCardCityId());

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 删除提现账户
	 * @param id
	 * @return
	 * @throws JSONException
	 */
	public static String deleteAccDrawAccount(String id) throws JSONException {
		// drawAccountId is the only field; selectDefaultDrawAccount builds an identical body for
		// the same id.
		JSONObject data = new JSONObject();
		data.put("drawAccountId", id);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 默认提现账户
	 * @param id
	 * @return
	 * @throws JSONException
	 */
	public static String selectDefaultDrawAccount(String id) throws JSONException {
		// Identical body to deleteAccDrawAccount for the same id.
		JSONObject data = new JSONObject();
		data.put("drawAccountId", id);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 充值手机号码
	 * @param mre
	 * @return
	 * @throws JSONException
	 */
	public static String reChargeMobile(MineRechargeEntity mre) throws JSONException {
		// mobileNo, rechargeAmout and password are taken from the entity as they are; the password
		// is not passed through MD5Util here.
		JSONObject data = new JSONObject();
		data.put("mobileNo", mre.getMobileNo());
		data.put("rechargeAmout", mre.getRechargeAmout());
		data.put("password", mre.getPassword());
		// A null serviceProvider is replaced by a fixed text constant, so the key is always
		// present.
		if(mre.getServiceProvider()!= null){
			data.put("serviceProvider", mre.getServiceProvider());
		} 
		else
		{
			data.put("serviceProvider", "未知号码");
		}
		data.put("type", mre.getType());
		// identifyCode is added only when it is non-null and the type is 2; for any other type it
		// is dropped even if the entity holds one.
		if(mre.getIdentifyCode() != null){
			if(mre.getType() == 2){
				data.put("identifyCode", mre.getIdentifyCode());
			}
		}
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/*
	 * 查询公告
	 */
	public static String inquireBulletin() throws JSONException{
		// The bulletin id is a fixed string constant, not a parameter.
		JSONObject data = new JSONObject();
		data.put("bulletinId", "1020");
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}	
	/**
	 * @Title:requestMyCollectNewsList
	 * @Description: 获取收藏的资讯列表
	 * @param currentIndex
	 * @return
	 * @throws JSONException
	 */
	public static String requestMyCollectNewsList(int currentIndex) throws JSONException{
		// pageCount is the string "20" here, so it is sent as a JSON string rather than the number
		// used by most paging builders.
		JSONObject data = new JSONObject();
		data.put("currentIndex", currentIndex);
		data.put("pageCount", "20");
	
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}	
	
	/**
	 * @Title:requestMyNewsCommentList
	 * @Description: 我的资讯评论列表
	 * @return
	 * @throws JSONException
	 */
	public static String requestMyNewsCommentList(int currentIndex) throws JSONException{
		// As in requestMyCollectNewsList, pageCount goes out as the string "20".
		JSONObject data = new JSONObject();
		data.put("currentIndex", currentIndex);
		data.put("pageCount", "20");
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/**
	 * @Title:requestMyCollectComment
	 * @Description: 我的收藏评论列表
	 * @return
	 * @throws JSONException
	 */
	public static String requestMyCollectComment() throws JSONException{
		// Envelope with the session and encryptType 1 but no data key.
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/**
	 * @Title:requestMyCommentSellerList
	 * @Description: 我的评论商家列表
	 * @return
	 * @throws JSONException
	 */
	public static String requestMyCommentSellerList(int currentIndex) throws JSONException{
		// pageCount is sent as the string "20".
		JSONObject data = new JSONObject();
		data.put("currentIndex", currentIndex);
		data.put("pageCount", "20");
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * @Title:requestMyCommentgoodsList
	 * @Description: 我的评论商品列表
	 * @return
	 * @throws JSONException
	 */
	public static String requestMyCommentgoodsList(int currentIndex) throws JSONException{
		// pageCount is sent as the string "20".
		JSONObject data = new JSONObject();
		data.put("currentIndex", currentIndex);
		data.put("pageCount", "20");
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 呼叫发货
	 * @param dispatchId
	 * @return
	 * @throws JSONException
	 */
	public static String requestCallSendGoods(String dispatchId) throws JSONException{
		// dispatchId is a string and the only field in the encrypted data.
		JSONObject data = new JSONObject();
		data.put("dispatchId", dispatchId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 外卡支付回调业务系统确认
	 * @param payId
	 * @return
	 * @throws JSONException
	 */
	public static String getOuterpayConfirm(String payId) throws JSONException {
		// payId is the only field in the encrypted data.
		JSONObject data = new JSONObject();
		data.put("payId", payId);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}	
	/**
	 * 商品下单
	 * @param cardList
	 * @return
	 * @throws JSONException
	 */
	public static String requestGoodsCreateOrder(String cardList) throws JSONException {
		// cardList is text nested as a string value inside the encrypted object, so any JSON it
		// holds is escaped as a string rather than nested as an array.
		JSONObject data = new JSONObject();
		data.put("cardList", cardList);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}	
	/**
	 * 查询商品详情
	 * @param gid
	 * @return
	 * @throws JSONException
	 */
	public static String requestProductDetails(String gid) throws JSONException {
		// gid is a string here, unlike requestGoodsDetailInfo which sends it as a number.
		JSONObject data = new JSONObject();
		data.put("gid", gid);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}	
	public static String addCommentGoods(String orderItemId,int star,String content) throws JSONException{
		JSONObject data = new JSONObject();
		data.put("orderItemId", orderItemId);
		data.put("star", star);
		data.put("content", content);
		// The order item id is written through LogUitl.SystemOut as the body is built.
		LogUitl.SystemOut("orderItemId = " + orderItemId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * Follow-up comment: orderItemId and content only, with no star field as in addCommentGoods.
	 */
	public static String addtoCommentGoods(String orderItemId,String content) throws JSONException{
		JSONObject data = new JSONObject();
		data.put("orderItemId", orderItemId);
		data.put("content", content);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * orderItemId is the only field in the encrypted data.
	 */
	public static String getUserGoodsComment(String orderItemId) throws JSONException{
		JSONObject data = new JSONObject();
		data.put("orderItemId", orderItemId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * Envelope with the session and encryptType 1 but no data key.
	 */
	public static String requestGoodsCardSumD() throws JSONException {
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		return request.toString();
	}	
	
	/**
	 * 商品搜索列表的请求实体
	 * @param orderType 排序规则
	 * @param cityId 城市ID
	 * @param type 商品分类
	 * @param keyword 关键字
	 * @param orderValue 排序值
	 * @param logo 为0时不传
	 * @return
	 * @throws JSONException
	 */
	public static String requestSearchProductList(int orderType , int cityId , int type , String keyword , int orderValue , int currentIndex , int pageCount , String proId,int logo) throws JSONException{
		// Filter fields go into the encrypted data; a null keyword or proId drops that key.
		JSONObject data = new JSONObject();
		data.put("orderType", orderType);
		data.put("cityId", cityId);
		data.put("type", type);
		data.put("keyword", keyword);
		data.put("orderValue", orderValue);
		data.put("proId", proId);
		// A logo value of 0 means not set, and the key is left out.
		if(logo != 0){
			data.put("logo", logo);
		}
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		
		// currentIndex and pageCount are put on the outer envelope next to data, so they are sent
		// outside the encrypted payload.
		request.put("currentIndex", currentIndex);
		request.put("pageCount", pageCount);
		
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * Envelope holding only the session and encryptType 0, with no data key.
	 */
	public static String requestSelectedGoods() throws JSONException{
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		return request.toString();
	}
	
	/*
	* 类说明 交易码验证--外卡支付
	*/
	public static String requestVerifyTracePasswordOrPay(String password,String orderId,
			String orderCurrentcy) throws JSONException {
		// The password is replaced by the result of MD5Util.getMD5; the orderId parameter goes
		// under orderIds.
		JSONObject data = new JSONObject();
		data.put("password", MD5Util.getMD5(password));
		data.put("orderIds", orderId);
		data.put("orderCurrentcy", orderCurrentcy);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/*
	* 类说明  商品订单支付
	 */
	public static String payGoodsOrder(
			 String dispatchIds,
			 int isEnableSyspay,
			 String payPassword,
			 int outerpayType) throws JSONException {
		// The pay password is passed through MD5Util.getMD5 unconditionally, unlike
		// payMerchantCardOrder, which skips an empty password.
		JSONObject data = new JSONObject();
		String md5 = MD5Util.getMD5(payPassword);
		data.put("dispatchIds", dispatchIds);
		data.put("isEnableSyspay", isEnableSyspay);
		data.put("payPassword", md5);
		data.put("outerpayType", outerpayType);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/**
	 * Envelope with the session and encryptType 1 but no data key.
	 */
	public static String requestSelectedMerchant() throws JSONException{
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/*
	 * 商品与商家选择的请求体
	*/
	public static String requestChoiceGoodsAndMerchant(int areaId , double lat ,double lng , String addr) throws JSONException{
		// flag is always 0. An areaId of -1 leaves that key out, and lat -1000 drops both lat and
		// lng while lng alone is not checked.
		JSONObject data = new JSONObject();
		data.put("flag", 0);
		if(-1 != areaId){
		data.put("areaId", areaId);
		}
		if(lat != -1000){
			data.put("lat", lat);
			data.put("lng", lng);
		}
		data.put("addr", addr);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/*
	* 类说明	商品与商家搜索请求报文
	*/
	public static String requestSearchGoodsOrMerchant(
			String keyword , int type , int currentIndex)throws JSONException {
		// Page size is fixed at 20; keyword, type and page index come from the caller.
		JSONObject data = new JSONObject();
		data.put("keyword", keyword);
		data.put("type", type);
		data.put("currentIndex", currentIndex);
		data.put("pageCount", 20);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	public static String requestCommitImException(String uuid, String pswd,
			String name)throws JSONException {
		// uuid, pswd and name are encrypted together as given.
		JSONObject data = new JSONObject();
		data.put("uuid", uuid);
		data.put("pswd", pswd);
		data.put("name", name);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/*
	 * 退款申请请求实体
	*/
	public static String requestReturnGoodApplyFor(ReturnGoodEntity entity) throws JSONException{
		JSONObject data = new JSONObject();
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	public static String requestErrorBody(String msg)throws JSONException {
		JSONObject data = new JSONObject();
		// msg is wrapped as clientInfo and nested as a plain object under data rather than passed
		// through encrypt.
		data.put("clientInfo", msg);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", data);
		request.put("encryptType", 1);
		return request.toString();
	}
	
	public static String requestRefundApply(
			String orderItemId,String amount,String message,double serviceType,
			String remark,String pictureUrl )throws JSONException {
		// serviceType is a double and is put as a JSON number; JSONObject.put rejects NaN or
		// infinite values with JSONException.
		JSONObject data = new JSONObject();
		data.put("orderItemId", orderItemId);
		data.put("amount", amount);
		data.put("message", message);
		data.put("serviceType", serviceType);
		data.put("pictureUrl", pictureUrl);
		data.put("remark", remark);
		// The full payload is written through LogUitl.SystemOut before it is encrypted.
		LogUitl.SystemOut(data.toString());
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 0);
		return request.toString();
	}
	
	/**
	 * orderItemId is the only field in the encrypted data.
	 */
	public static String requestCancelApply(String orderItemId)throws JSONException {
		JSONObject data = new JSONObject();
		data.put("orderItemId", orderItemId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 0);
		return request.toString();
	}

	public static String requestReturnGoodsInfo( String orderItemId, String emsCode,
			String logisticsCompny, String remark , String pictureUrl) throws JSONException{
		// The key logisticsCompny is spelled as the request carries it; all five fields are
		// encrypted together.
		JSONObject data = new JSONObject();
		data.put("orderItemId", orderItemId);
		data.put("emsCode", emsCode);
		data.put("logisticsCompny", logisticsCompny);
		data.put("remark", remark);
		data.put("pictureUrl", pictureUrl);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 0);
		return request.toString();
	}

	public static String requestOrderWeileHelp(String orderItemId, String message) throws JSONException{
		// orderItemId and message are encrypted together.
		JSONObject data = new JSONObject();
		data.put("orderItemId", orderItemId);
		data.put("message", message);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 0);
		return request.toString();
	}

	/**
	 * Envelope holding only the session and encryptType 0, with no data key.
	 */
	public static String requestGoodsOrderCount() throws JSONException{
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("encryptType", 0);
		return request.toString();
	}
	/**
	 * 获取普通优惠券列表
	 * @throws JSONException 
	*/
	public static String getMemberCouponList(int currentPage, int pageCount) throws JSONException {
		// Unlike most list builders, the page size comes from the caller; the next three coupon
		// list builders produce the same body shape.
		JSONObject data=new JSONObject();
		data.put("currentIndex", currentPage);
		data.put("pageCount", pageCount);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 获取现金券列表
	 * @throws JSONException 
	*/
	public static String getMemberCashCouponList(int currentPage, int pageCount)throws JSONException {
		// Same shape as getMemberCouponList with caller-chosen page index and size.
		JSONObject data=new JSONObject();
		data.put("currentIndex", currentPage);
		data.put("pageCount", pageCount);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}	
	/**
	 * 获取微卡券列表
	 * @throws JSONException 
	*/
	public static String getMemberMCardList(int currentPage, int pageCount)throws JSONException {
		// Same shape as getMemberCouponList with caller-chosen page index and size.
		JSONObject data=new JSONObject();
		data.put("currentIndex", currentPage);
		data.put("pageCount", pageCount);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}	
	/**
	 * 获取微点卡券列表
	 * @throws JSONException 
	*/
	public static String getMemberVCardList(int currentPage, int pageCount) throws JSONException {
		// Same shape as getMemberCouponList with caller-chosen page index and size.
		JSONObject data=new JSONObject();
		data.put("currentIndex", currentPage);
		data.put("pageCount", pageCount);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 获取微点卡券资料
	 * @throws JSONException 
	*/
	public static String getVCard(String vcardId) throws JSONException {
		// vcardId is the only field in the encrypted data.
		JSONObject data=new JSONObject();
		data.put("vcardId", vcardId);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 获取微卡券资料
	 * @throws JSONException 
	*/
	public static String getMCard(String merchantId) throws JSONException {
		// merchantId is the only field; useMerchantMCard and receiveMerchantMCard build the same
		// body.
		JSONObject data=new JSONObject();
		data.put("merchantId", merchantId);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 获取现金券资料
	 * @throws JSONException 
	*/
	public static String getCashCoupon(String cashCouponId) throws JSONException {
		// cashCouponId is the only field in the encrypted data.
		JSONObject data=new JSONObject();
		data.put("cashCouponId", cashCouponId);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * 获取普通优惠券资料
	 * @throws JSONException 
	*/
	public static String getMerchantCoupon(String couponId) throws JSONException {
		// couponId is the only field; receiveMerchantCoupon builds the same body.
		JSONObject data=new JSONObject();
		data.put("couponId", couponId);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/**
	 * 使用现金券--我的优惠券
	 * @param cashCouponMemberId 现金券ID
	 * @param payPassword 现金券使用密码
	 * @return
	 * @throws JSONException
	 */
	public static String useMerchantCashCoupon(String cashCouponMemberId,String payPassword) throws JSONException{
		// The pay password is replaced by the result of MD5Util.getMD5 before encryption.
		JSONObject data=new JSONObject();
		data.put("cashCouponMemberId", cashCouponMemberId);
		data.put("payPassword", MD5Util.getMD5(payPassword));
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/**
	 * 使用优惠券--我的优惠券
	 * @param couponMemberId 优惠券ID
	 * @return
	 * @throws JSONException
	 */
	public static String useMerchantCoupon(String couponMemberId) throws JSONException{
		// couponMemberId is the only field; no password is involved.
		JSONObject data=new JSONObject();
		data.put("couponMemberId", couponMemberId);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/**
	 * 将微点卡券兑换成花币
	 * @param vcardMemberId ID
	 * @param amount 金额
	 * @param payPassword 密码
	 * @return
	 * @throws JSONException
	 */
	public static String useMerchantVCard(String vcardMemberId,String amount,String payPassword) throws JSONException{
		// amount is sent as a string, and the pay password is replaced by the result of
		// MD5Util.getMD5.
		JSONObject data=new JSONObject();
		data.put("vcardMemberId", vcardMemberId);
		data.put("amount", amount);
		data.put("payPassword", MD5Util.getMD5(payPassword));
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/**
	 * 将微卡券兑换成普通券
	 * @param merchantId ID
	 * @return
	 * @throws JSONException
	 */
	public static String useMerchantMCard(String merchantId) throws JSONException{
		// Same body as getMCard for the same merchantId.
		JSONObject data=new JSONObject();
		data.put("merchantId", merchantId);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/**
	 * 领取普通优惠券--优惠券商家资料
	 * @param couponId 优惠券ID
	 * @return
	 * @throws JSONException
	 */
	public static String receiveMerchantCoupon(String couponId) throws JSONException{
		// Same body as getMerchantCoupon for the same couponId.
		JSONObject data=new JSONObject();
		data.put("couponId", couponId);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/**
	 * 领取微卡券--微卡券商家资料
	 * @param merchantId ID
	 * @return
	 * @throws JSONException
	 */
	public static String receiveMerchantMCard(String merchantId) throws JSONException{
		// Same body as getMCard for the same merchantId.
		JSONObject data=new JSONObject();
		data.put("merchantId", merchantId);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	
	
	/**
	 * 购买卡券下单 
	 * @param source 来源类型
	 * @param sourceId 来源id
	 * @param quantity 数量
	 * @return
	 * @throws JSONException
	 */
	public static String makeMerchantCardOrder(int source,String sourceId, int quantity) throws JSONException{
		// source and quantity are ints and sourceId a string; no range is enforced on quantity
		// here.
		JSONObject data=new JSONObject();
		data.put("source", source);
		data.put("sourceId", sourceId);
		data.put("quantity", quantity);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}	
	
	/**
	 * 微卡券订单支付
	 * @throws JSONException 
	*/
	public static String payMerchantCardOrder(String orderId, int isEnableSyspay, 
			String payPassword,int outerpayType) throws JSONException {
		// orderId, isEnableSyspay and outerpayType are sent as given.
		JSONObject data=new JSONObject();
		data.put("orderId", orderId);
		data.put("isEnableSyspay", isEnableSyspay);
		// An empty or null pay password is left out entirely; otherwise it is replaced by the
		// result of MD5Util.getMD5.
		if(!TextUtils.isEmpty(payPassword)){
			data.put("payPassword", MD5Util.getMD5(payPassword));
		}
		data.put("outerpayType", outerpayType);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}	
	
	/**
	 * 微卡券支付成功
	 * @throws JSONException 
	 */
	public static String payMerchantCardOrderSuccess(String orderId) throws JSONException {
		// orderId is the only field in the encrypted data.
		JSONObject data=new JSONObject();
		data.put("orderId", orderId);
		
		JSONObject request=new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/*
	 *获取商家微卡券资料 
	 */
	public static String getMemberMCardUrList(String merchantId,int currentIndex,
			int pageCount) throws JSONException{
		// Page index and size both come from the caller, next to merchantId.
		JSONObject data = new JSONObject();
		data.put("merchantId", merchantId);
		data.put("currentIndex", currentIndex);
		data.put("pageCount", pageCount);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	public static String getMemberVCardUrList(String vcardMemberId,
			int currentIndex, int pageCount) throws JSONException{
		// Same shape as getMemberMCardUrList keyed by vcardMemberId.
		JSONObject data = new JSONObject();
		data.put("vcardMemberId", vcardMemberId);
		data.put("currentIndex", currentIndex);
		data.put("pageCount", pageCount);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	
	public static String searchMerchantCardOrderList(int currentIndex,
			int pageCount,int orderState) throws JSONException{
		
		// The orderState parameter is sent under the key state.
		JSONObject data = new JSONObject();
		data.put("currentIndex", currentIndex);
		data.put("pageCount", pageCount);
		data.put("state", orderState);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	public static String cancalMerchantCardOrder(String orderId)throws JSONException{
		// orderId is the only field in the encrypted data.
		JSONObject data = new JSONObject();
		data.put("orderId", orderId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	public static String addMerchantCardReview(String sourceId,
			String content,int cardType,int reviewLevel) throws JSONException{
		
		// sourceId, content, cardType and reviewLevel are encrypted together; reviewLevel has no
		// range check here.
		JSONObject data = new JSONObject();
		data.put("sourceId", sourceId);
		data.put("content", content);
		data.put("cardType", cardType);
		data.put("reviewLevel", reviewLevel);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	public static String getCardTempList() throws JSONException{
		
		// An empty inner object is encrypted, so the ciphertext is of the text {}.
		JSONObject data = new JSONObject();
	

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	public static String getMerchantCardOrderCount() throws JSONException{

		// count is fixed at 0 rather than taken from a parameter.
		JSONObject data = new JSONObject();
		data.put("count", 0);

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/**
	 * 删除优惠券
	 * @param ticket
	 * @return
	 * @throws JSONException
	 */
	public static String getDeleteTicketCoupon(TicketEntity ticket) throws JSONException{
		
		// The ticket's id is sent under couponMemberId; a null ticket throws NullPointerException.
		JSONObject data = new JSONObject();
		data.put("couponMemberId", ticket.getId());

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/**
	 * 删除现金卷
	 * @param ticket
	 * @return
	 * @throws JSONException
	 */
	public static String getDeleteTicketCashCoupon(TicketEntity ticket) throws JSONException{
		
		// The ticket's id is sent under cashCouponMemberId instead.
		JSONObject data = new JSONObject();
		data.put("cashCouponMemberId", ticket.getId());

		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	

	public static String getUserMessageList(String createTime, int currentPage,int pageCount) throws JSONException{
		// Page index and size come from the caller.
		JSONObject data = new JSONObject();
		// A null createTime is left out; a non-null one is sent as given.
		if(createTime != null){
			data.put("createTime", createTime);
		}
		data.put("currentIndex", currentPage);
		data.put("pageCount", pageCount);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}

	public static String getSystemMessageList(String createTime, int currentPage,
			int pageCount) throws JSONException {
		
		// Although put is unconditional here, a null createTime still leaves no key, because
		// JSONObject.put removes keys set to null.
		JSONObject data = new JSONObject();
		data.put("createTime", createTime);
		data.put("currentIndex", currentPage);
		data.put("pageCount", pageCount);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	
	public static String judgeMerchantCardReview(String msgId)throws JSONException{
		// msgId is the only field in the encrypted data.
		JSONObject data = new JSONObject();
		data.put("msgId", msgId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	public static String getSysMessage(String msgId)throws JSONException{
		// Same body as judgeMerchantCardReview for the same msgId.
		JSONObject data = new JSONObject();
		data.put("msgId", msgId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	public static String addMerchantComplaint(int complaintType,String complaintSource,String contact,
			String content,String imageUrl)throws JSONException{
		// complaintType is an int and the rest strings; a null imageUrl or contact drops that key.
		JSONObject data = new JSONObject();
		data.put("complaintType", complaintType);
		data.put("complaintSource", complaintSource);
		data.put("contact", contact);
		data.put("content", content);
		data.put("imageUrl", imageUrl);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	public static String getMerchantComplaint(String complaintId)throws JSONException{
		// complaintId is the only field; cancelMerchantComplaint builds the same body.
		JSONObject data = new JSONObject();
		data.put("complaintId", complaintId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	public static String cancelMerchantComplaint(String complaintId)throws JSONException{
		// Same body as getMerchantComplaint for the same complaintId.
		JSONObject data = new JSONObject();
		data.put("complaintId", complaintId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/*
	* 知识问卷列表
	*/
	public static String inquireQuestionList(String advId)throws JSONException{
		// advId is the only field in the encrypted data.
		JSONObject data = new JSONObject();
		data.put("advId", advId);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/*
	* 知识问卷提交答案
	*/
	public static String inquireCommitAnswer( String advId,String questionId,
			String answer )throws JSONException{
		// The questionId parameter is sent under the key question, next to advId and answer.
		JSONObject data = new JSONObject();
		data.put("advId", advId);
		data.put("question", questionId);
		data.put("answer", answer);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * @Title: 签到
	 * @Description: 请求签到
	 * @return
	 * @throws JSONException
	 */
	public static String requestMemberSign(String date)throws JSONException{
		// The date string is sent as given; no format is checked here.
		JSONObject data = new JSONObject();
		data.put("date", date);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	
	/**
	 * @Title: 我要补签
	 * @Description:我要补签
	 * @return
	 * @throws JSONException
	 */
	public static String requestMemberSignFill(String date)throws JSONException{
		// Same body as requestMemberSign for the same date.
		JSONObject data = new JSONObject();
		data.put("date", date);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		
		return request.toString();
	}
	
	
	/**
	 * @Title: 某个月的签到列表
	 * @Description:某个月的签到列表
	 * @return
	 * @throws JSONException
	 */
	public static String requestMemberSignList(String date)throws JSONException{
		// Same body as requestMemberSign for the same date.
		JSONObject data = new JSONObject();
		data.put("date", date);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
	/**
	 * @Title: 某个月的补签列表
	 * @Description:某个月的补签列表
	 * @return
	 * @throws JSONException
	 */
	public static String requestMemberSignFillList(String date)throws JSONException{
		// Same body as requestMemberSign for the same date.
		JSONObject data = new JSONObject();
		data.put("date", date);
		
		JSONObject request = new JSONObject();
		request.put("session", SystemVal.getSssionId());
		request.put("data", encrypt(data));
		request.put("encryptType", 1);
		return request.toString();
	}
}
