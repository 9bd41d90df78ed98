/*
 * Keeps the signed-in user's profile in a shared static UserInformation. getUserInfo rebuilds it
 * lazily whenever it is missing or reports itself empty, using the cached UserInfo request and the
 * local friend, block-list and discussion stores. Friend and block lists are written to FriendDb
 * first, and the in-memory maps change only when that call succeeds. Friend requests go both to
 * the map and to the FriendsRquest table of msgList.db. Profile data comes from the
 * login-user-info service, whose string "data" field is decoded by JSONReadUtils, and saveUserInfo
 * writes it back to the cache.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.db.DataHelper;
import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.entity.FriendRequestEntity;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.entity.UserMsgListEntity;
import com.zalnetia.weile.im.storage.DiscussionStore;
import com.zalnetia.weile.im.storage.FriendDb;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.view.MyDrawable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {
	/**
	 * Shared profile; when it is null or ObjectIsNull() reports true, the next getUserInfo call
	 * builds a fresh one.
	 */
	private static UserInformation userInfo = null;
	/**
	 * Kept apart from userInfo and created empty on demand; nothing here fills it from the cache
	 * or the server.
	 */
	private static UserInformation userInfoForPay = null;

	/**
	 * Avatar set through setUserImage; when set, getUserImage returns it instead of decoding the
	 * profile image.
	 */
	private static Drawable userImage;

	/**
	 * Adds experience locally and levels up by at most one step: with currentExp 80, addExp 30 and
	 * nextExp 100, the level rises by one and currentExp becomes 10, after which the server values
	 * are requested to replace this estimate.
	 */
	public static void addCurrentExp(int addExp) {
		if ((getUserInfo().currentExp + addExp) >= getUserInfo().nextExp) {
			getUserInfo().level++;
			getUserInfo().currentExp = (getUserInfo().currentExp + addExp)
					- getUserInfo().nextExp;

			try {
				HttpClient.request(ServiceUrl.getLoginUserInfoUrl(),
						ApiRequestBuilder.buildNullDataRequest(),
						new HttpCallbacks.ResponseCallback() {

							@Override
							public void onFailure(int code, String msg) {
							}

							@Override
							public void onSuccess(String result) {
								try {
									JSONObject json = new JSONObject(result);
									// Only a string "data" field is decoded; any other shape
									// leaves the locally computed level and experience in place.
									if (json.get("data") instanceof String) {
										String data = JSONReadUtils
												.JsonEnncryptToString(json);
										JSONObject info = new JSONObject(data);

										getUserInfo().level = info.getInt("currentLevel");
										getUserInfo().currentExp = info.getInt("exp");
										// The service reports the remainder expLeft, so nextExp is
										// rebuilt as an absolute threshold: exp 10 and expLeft 90
										// give nextExp 100.
										getUserInfo().nextExp = info.getInt("expLeft")
												+ getUserInfo().currentExp;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// Below the threshold only currentExp grows and no request is made.
			getUserInfo().currentExp = getUserInfo().currentExp + addExp;
		}
	}

	/**
	 * Inserts into the FriendList table first and adds to friendList_map, keyed by member id, only
	 * when the insert succeeds; a null friend returns false.
	 */
	public static boolean addUserToFriendList(IM_Friend friendEntity) {
		boolean isSucess = false;
		if (friendEntity != null) {
			if (friendEntity == null) {
				return false;
			}
			isSucess = FriendDb.insertFriend(friendEntity,
					FriendDb.ListKind.FriendList);
			if (isSucess) {
				getUserInfo().friendList_map.put(friendEntity.getMemberId(),
						friendEntity);
			}
		}
		return isSucess;
	}

	/**
	 * 记录一条好友请求 (收到的或发出的): 放进 friendRequestList_map (同一账号只留最新一条),
	 * 并写入本地 FriendsRquest 表。
	 */
	public static void addFriendRequest(FriendRequestEntity request) {
		// The user name is the key in both the map and the table, so a request without one cannot
		// be stored.
		if (request == null || TextUtils.isEmpty(request.getUser_name())) {
			return;
		}
		DataHelper db = openFriendRequestDb();
		if (db != null) {
			try {
				// DelFriendRequest also drops the old entry from the map
				db.DelFriendRequest(request.getUser_name());
				// Deleting before saving leaves at most one row per user name in the table.
				db.SaveFriendRequest(request);
			} finally {
				// Closing in finally releases the database even when saving throws.
				db.Close();
			}
		}
		// The map is updated even when the database could not be opened, and put replaces any
		// older request from the same user.
		getUserInfo().friendRequestList_map.put(request.getUser_name(), request);
	}

	/** 更新一条好友请求的状态和时间 (内存和本地表)。 */
	public static void updateFriendRequestStatus(String userName, int status, long time) {
		// Both status and time change on the map entry, but this table call stores only the
		// status; a user missing from the map is still updated in the table.
		FriendRequestEntity request = getUserInfo().friendRequestList_map.get(userName);
		if (request != null) {
			request.setStatus(status);
			request.setRequest_time(time);
		}
		DataHelper db = openFriendRequestDb();
		if (db != null) {
			try {
				db.updateStatus(userName, status);
			} finally {
				db.Close();
			}
		}
	}

	/** 同上, 并换上新的验证消息。 */
	public static void updateFriendRequestStatus(String userName, int status, String verifyMsg, long time) {
		FriendRequestEntity request = getUserInfo().friendRequestList_map.get(userName);
		if (request != null) {
			request.setStatus(status);
			request.setRequest_time(time);
			request.setVerifyMsg(verifyMsg);
		}
		DataHelper db = openFriendRequestDb();
		if (db != null) {
			try {
				// This overload writes status, message and time to the table, matching the
				// in-memory change.
				db.updateStatus(userName, status, verifyMsg, time);
			} finally {
				db.Close();
			}
		}
	}

	/** msgList.db (其中有 FriendsRquest 表); 打不开时为 null, 只改内存。 */
	private static DataHelper openFriendRequestDb() {
		try {
			// Only RuntimeException is caught; callers take null to mean they should update memory
			// only.
			return XmppConnectionManager.creatMsgList();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Clears data only when a profile is loaded, then drops the reference so the next getUserInfo
	 * rebuilds it.
	 */
	public static void clearUserInfo() {
		if (userInfo != null) {
			userInfo.clearData();
			userInfo = null;
		}
	}

	public static void clearUserInformation() {
		// Goes through getUserInfo, so when no profile is loaded one is first built from the cache
		// and then cleared.
		UserInfoManager.getUserInfo().clearData();
		userInfo = null;
	}

	/**
	 * Null for an empty uid or a uid that is not in friendList_map.
	 */
	public static IM_Friend getFriendEntityByUid(String uid) {
		IM_Friend f = null;
		if (!TextUtils.isEmpty(uid)) {
			f = getUserInfo().friendList_map.get(uid);
		}

		return f;
	}

	/**
	 * The friends of the map as a JSON array text (the fields of IM_Friend), for the list caches.
	 * Null values are skipped.
	 */
	public static String getFriendListJSON(HashMap<String, IM_Friend> friends) throws JSONException {
		JSONArray array = new JSONArray();
		com.google.gson.Gson gson = new com.google.gson.Gson();
		for (IM_Friend friend : friends.values()) {
			if (friend != null) {
				// Gson turns each friend into JSON text, which is parsed again so it can be added
				// to the array as an object.
				array.put(new JSONObject(gson.toJson(friend)));
			}
		}
		return array.toString();
	}

	/**
	 * Writes five fields per FriendEntity, with sex stored under the key user_sex; null entries
	 * and null values are skipped.
	 */
	public static String getFriendsTempObjectJSON(
			HashMap<String, FriendEntity> friends) throws JSONException {
		JSONArray jsonObectArray = new JSONArray();
		Iterator<Map.Entry<String, FriendEntity>> its = friends.entrySet()
				.iterator();
		while (its.hasNext()) {
			Map.Entry<String, FriendEntity> entry = its.next();
			JSONObject jsonObject;
			FriendEntity friend;
			if (entry != null) {
				jsonObject = new JSONObject();
				friend = entry.getValue();
				if (friend == null) {
					continue;
				}
				jsonObject.put("user_id", friend.getUser_id());
				jsonObject.put("user_name", friend.getUser_name());
				jsonObject.put("user_image_url", friend.getUser_image_url());
				jsonObject.put("user_detail", friend.getUser_detail());
				jsonObject.put("user_sex", friend.getSex());
				jsonObectArray.put(jsonObject);
			}
		}
		return jsonObectArray.toString();
	}

	/**
	 * Remark name followed by the nickname in parentheses, so remark "Ann" and nickname "Annie"
	 * give "Ann(Annie)"; either one alone is returned bare, and null when both are empty or entity
	 * is null.
	 */
	public static String getRemarknameAndNickName(IM_Friend entity) {
		String name = null;
		if (entity != null) {
			StringBuilder sb = new StringBuilder();
			if (StringUtils.isNoEmpty(entity.getMemberRemarkname())) {
				sb.append(entity.getMemberRemarkname());
			}
			if (StringUtils.isNoEmpty(entity.getMemberNickname())) {
				if (sb.length() > 0) {
					sb.append("(" + entity.getMemberNickname() + ")");
				} else {
					sb.append(entity.getMemberNickname());
				}
			}
			if (sb.length() > 0) {
				name = sb.toString();
			}
		}

		return name;
	}

	/**
	 * Sum of the recharge balance and the after-tax balance; 0 unless both strings are non-empty,
	 * and text that is not a number makes parseDouble throw NumberFormatException.
	 */
	public static double getUsefulMoney() {
		double usefulMoney = 0;
		String recharge = getUserInfo().user_rechargeBalance;
		String balance = getUserInfo().user_balance_afterTax;
		if (!TextUtils.isEmpty(recharge) && !TextUtils.isEmpty(balance)) {
			usefulMoney = Double.parseDouble(recharge)
					+ Double.parseDouble(balance);
		}
		return usefulMoney;
	}

	/**
	 * Without a set image, a new drawable is decoded from the profile image bytes on every call,
	 * or the default avatar resource is used when there are no bytes.
	 */
	public static Drawable getUserImage() {
		if (userImage == null) {
			if (userInfo != null && userInfo.user_image != null) {
				return new BitmapDrawable(MyDrawable.getBitmap(userInfo.user_image.getBitmapBytes()));
			} else
				return WeiLeApplication.instance.getResources().getDrawable(R.drawable.default_avatar);
		}
		return userImage;
	}

	public static UserInformation getUserInfo() {
		// When logged out the rebuilt profile stays empty and the friend, block and discussion
		// maps are not loaded from storage.
		if (userInfo == null || userInfo.ObjectIsNull()) {
			userInfo = new UserInformation();
			if (LoginUtil.hasLogin()) {
				RequestInfo info = CacheManager.getInstance().loadByType(RequestType.UserInfo);
				if (info != null) {
					if (info.getSubtitle() != null) {
						try {
							// A parse failure leaves the profile fields empty, but the friend and
							// discussion maps below are still loaded.
							userInfo.setData(new JSONObject(info.getSubtitle()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// Null results are replaced by empty maps so later get and put calls on these maps
				// need no null checks.
				userInfo.friendList_map = FriendDb.getFriendMap(FriendDb.ListKind.FriendList);
				if (userInfo.friendList_map == null) {
					userInfo.friendList_map = new HashMap<String, IM_Friend>();
				}
				userInfo.blackList_map = FriendDb.getFriendMap(FriendDb.ListKind.BlockList);
				if (userInfo.blackList_map == null) {
					userInfo.blackList_map = new HashMap<String, IM_Friend>();
				}
				userInfo.discussion_map = DiscussionStore.loadAll();
				if (userInfo.discussion_map == null) {
					userInfo.discussion_map = new HashMap<>();
				}
			}
		}
		return userInfo;
	}

	public static UserInformation getUserInfoForPay() {
		if (userInfoForPay == null) {
			userInfoForPay = new UserInformation();
		}
		return userInfoForPay;
	}

	public static UserMsgListEntity getUserMsgbyName(String uid) {
		return getUserInfo().userMsgDataList_map.get(uid);
	}

	/**
	 * Unread count for the conversation, 0 when the uid has no entry.
	 */
	public static int getUserNewMsgNum(String uid) {
		UserMsgListEntity dataEntity = getUserInfo().userMsgDataList_map.get(uid);
		if (dataEntity != null) {
			return dataEntity.getCount();
		} else {
			return 0;
		}
	}

	/**
	 * Remark name is preferred over nickname; null when neither is set or entity is null.
	 */
	public static String getUserName(IM_Friend entity) {
		String name = null;
		if (entity != null) {
			if (StringUtils.isNoEmpty(entity.getMemberRemarkname())) {
				name = entity.getMemberRemarkname();
			} else if (StringUtils.isNoEmpty(entity.getMemberNickname())) {
				name = entity.getMemberNickname();
			}
		}
		return name;
	}

	/**
	 * Same preference, but only for people in friendList_map; for anyone else the passed userName
	 * is returned unchanged.
	 */
	public static String getUserName(String id, String userName) {
		UserInformation info = getUserInfo();
		IM_Friend f = info.friendList_map.get(id);
		if (f != null) {
			if (!TextUtils.isEmpty(f.getMemberRemarkname())) {
				userName = f.getMemberRemarkname();
			} else if (!TextUtils.isEmpty(f.getMemberNickname())) {
				userName = f.getMemberNickname();
			}
		}
		return userName;
	}

	public static boolean judegeUserIsBlackFriend(String uid) {
		return getUserInfo().blackList_map.get(uid) != null;
	}

	public static boolean judegeUserIsFriend(String uid) {
		return getUserInfo().friendList_map.get(uid) != null;
	}

	/**
	 * The entry leaves blackList_map only when the BlockList delete succeeds.
	 */
	public static void moveOutBlackList(String uid) {
		IM_Friend friend = getUserInfo().blackList_map.get(uid);
		if (friend != null) {
			boolean isSucess = FriendDb.deleteFriend(friend,
					FriendDb.ListKind.BlockList);
			if (isSucess) {
				getUserInfo().blackList_map.remove(uid);
			}
		}
	}

	/**
	 * Two independent steps, deleting from FriendList and inserting into BlockList, with each map
	 * following the result of its own database call.
	 */
	public static void moveToBlackList(String uid) {
		IM_Friend friend = getUserInfo().friendList_map.get(uid);
		if (friend != null) {
			boolean isSucess = FriendDb.deleteFriend(friend,
					FriendDb.ListKind.FriendList);
			if (isSucess) {
				getUserInfo().friendList_map.remove(uid);
			}
			isSucess = FriendDb.insertFriend(friend, FriendDb.ListKind.BlockList);
			if (isSucess) {
				getUserInfo().blackList_map.put(uid, friend);
			}
		}
	}

	/**
	 * Uses the deprecated android.text.ClipboardManager; returns the trimmed text, or an empty
	 * string when the clipboard holds no text.
	 */
	@SuppressWarnings("deprecation")
	public static String paste(Context context) {

		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = cmb.getText();
		return text == null ? "" : text.toString().trim();
	}

	/**
	 * False for an empty uid, a uid that is not a friend, or a failed delete.
	 */
	public static boolean removeUserByFriendList(String uid) {
		boolean isSucess = false;
		if (TextUtils.isEmpty(uid)) {
			return isSucess;
		}

		IM_Friend friend = getUserInfo().friendList_map.get(uid);
		if (friend != null) {
			isSucess = FriendDb.deleteFriend(friend,
					FriendDb.ListKind.FriendList);
			if (isSucess) {
				getUserInfo().friendList_map.remove(uid);
			}
		}
		return isSucess;
	}

	/**
	 * Resets the unread count to 0 but keeps the entry in the map.
	 */
	public static void removeUserMsg(String uid) {
		if (getUserInfo().userMsgDataList_map.get(uid) != null) {
			getUserInfo().userMsgDataList_map.get(uid).setCount(0);
		}

	}

	/**
	 * Caches the user information as JSON, falling back to info_Json when it
	 * cannot be built from the object.
	 */
	public static void saveUserInfo() {
		// Nothing is cached until info_Json has been set.
		if (userInfo != null && userInfo.info_Json != null) {
			RequestInfo info = new RequestInfo();
			info.setType(RequestType.UserInfo);
			JSONObject object = userInfo.getUserInfomationByJson();
			if (object != null) {
				info.setSubtitle(object.toString());
			} else {
				info.setSubtitle(userInfo.info_Json);
			}
			// The cache record's url field holds the current date rather than an address.
			info.setUrl(DateUtil.getCurrentDate() + "");
			CacheManager.getInstance().saveWeile(info);
		}

	}

	public static void setUserImage(Drawable userImage) {
		UserInfoManager.userImage = userImage;
	}

	public static void setUserInfoUid(String uid) {
		userInfo.uid = uid;
	}

	/**
	 * Adds or replaces the entry in memory only; FriendDb is not written.
	 */
	public static void updateFriendInfo(String uid, IM_Friend friend) {
		if (uid != null && friend != null) {
			getUserInfo().friendList_map.put(uid, friend);
		}

	}

	/**
	 * 修改好友备注名: 改内存中的好友并写入本地好友表。不是好友时什么都不做。
	 */
	public static void changeNickName(Context context, String uid, String remarkName) {
		// Through getFriendEntityByUid, so an empty uid or a non-friend leaves both memory and the
		// table untouched.
		IM_Friend friend = getFriendEntityByUid(uid);
		if (friend != null) {
			friend.setMemberRemarkname(remarkName);
			FriendDb.updateFriend(friend, FriendDb.ListKind.FriendList);
		}
	}

	/**
	 * Fetches the profile and applies it with setData; the callback gets false on an HTTP failure
	 * and true once a string "data" field has been decoded and applied.
	 */
	public static void updateUserInfo(final updataUserInfoCallBack callback) {

		try {
			HttpClient.request(ServiceUrl.getLoginUserInfoUrl(),
					ApiRequestBuilder.buildNullDataRequest(),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onFailure(int code, String msg) {
							callback.result(false);
						}

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.get("data") instanceof String) {
									String data = JSONReadUtils.JsonEnncryptToString(json);
									JSONObject info;
									info = new JSONObject(data);
									getUserInfo().setData(info);
									callback.result(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public interface updataUserInfoCallBack {

		public void result(boolean result);
	}

}
