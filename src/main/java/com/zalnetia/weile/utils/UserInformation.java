/*
 * Holds the logged-in user's profile, balances and binding state, plus the in-memory IM
 * collections, in public mutable fields. setData copies known keys from a server profile JSON over
 * the current values and keeps a field when its key is missing or null. getUserInfomationByJson
 * writes the same keys back, so a cached copy can be fed to setData again. clearData resets the
 * profile and sets the friend, blacklist and discussion maps to null; ObjectIsNull reports that
 * state, and the list getters return empty lists in it.
 */
package com.zalnetia.weile.utils;

import android.graphics.Bitmap;

import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.entity.FriendRequestEntity;
import com.zalnetia.weile.entity.IM_DiscussionItem;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.entity.UserMsgListEntity;
import com.zalnetia.weile.entity.WeilePrice;
import com.zalnetia.weile.entity.user.UserBindInfo;
import com.zalnetia.weile.entity.user.UserBindItem;
import com.zalnetia.weile.view.MyDrawable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 当前登录用户的资料与内存中的好友、会话数据。
 * setData 读取服务端用户资料 JSON，getUserInfomationByJson 以同样的键写回，供缓存后再读。
 */
public class UserInformation {

	/** 小额免密设置 */
	public static class LittleLimitEntity {
		private boolean littleLimitOpen;
		private int littleLimitValue;

		public boolean isLittleLimitOpen() {
			return littleLimitOpen;
		}

		public void setLittleLimitOpen(boolean open) {
			this.littleLimitOpen = open;
		}

		/** 免密额度（元） */
		public int getLittleLimitValue() {
			return littleLimitValue;
		}

		public void setLittleLimitValue(int value) {
			this.littleLimitValue = value;
		}

		/** 额度的字符串形式，非数字时不变 */
		public void setLimitValue(String value) {
			// Decimals are truncated: "50.8" gives 50. Null, blank or non-numeric input leaves the
			// old value, because every exception is swallowed.
			try {
				this.littleLimitValue = (int) Double.parseDouble(value.trim());
			} catch (Exception e) {
				// 保持原值
			}
		}
	}

	// ---- 账号 ----
	public String memberId;
	/** 登录名（手机号） */
	public String uid;
	/**
	 * Not read or written by the profile JSON methods; only clearData resets it.
	 */
	public String token;
	/**
	 * Not part of the profile JSON; only clearData resets it.
	 */
	public String user_password;
	public String user_phone;
	/** 推荐人（邀请人）会员号 */
	public String recommandMemberId;
	/**
	 * Raw text of the last JSON passed to setData, including keys that setData ignores. It is
	 * replaced on every call.
	 */
	public String info_Json;

	// ---- 基本资料 ----
	public String user_name;
	/** 0 男 1 女 */
	public int user_sex;
	public String user_birthday;
	public String user_signature;
	public String user_address;
	public String user_homeaddress;
	public String user_provinceID;
	public String user_cityID;
	public String user_regionID;
	public String user_image_url;
	public String user_image_mid_url;
	public String user_image_small_url;
	public MyDrawable user_image;
	/**
	 * These profile strings are stored exactly as the server sends them. Completeness counts each
	 * one as filled when it is non-blank.
	 */
	public String monthIncomeScope;
	public String hasHouse;
	public String isMarraied;
	public String jobPosition;
	public String industry;
	public String degree;
	public String tansportation;
	/**
	 * 0 means unset, both for completeness and after clearData.
	 */
	public int height;
	public int weight;

	// ---- 等级 ----
	public int level;
	public int currentExp;
	public int nextExp;

	// ---- 资金 ----
	public String user_balance;
	public String user_balance_afterTax;
	public String user_rechargeBalance;
	public String user_bussineBalance;
	/** 0 未设置交易密码 */
	public int passwordBind;
	/** 0 未绑定银行卡 */
	public int bankBind;
	/** 0 未实名认证 */
	public int isAccountBind;
	public int isFirst;
	public int addSetting;
	/**
	 * clearData replaces it with a new entity that is closed and has a value of 0.
	 */
	public LittleLimitEntity littleLimitEntity = new LittleLimitEntity();
	public UserBindInfo mBindInfo;
	/** 第三方登录用户是否已设置登录密码 */
	private boolean loginPasswordBind;

	// ---- 位置 ----
	public double latitude;
	public double longitude;
	public String user_current_location;

	// ---- 即时通讯 ----
	public int imInfoVersion;
	public int friendListVersion;
	public int blackListVersion;
	public int discussionGroupVersion;
	public boolean mustRefreshFriendList;
	public boolean mustRefreshBlackList;
	public boolean mustRefreshDiscussionList;
	public boolean ischatting;
	public String current_chatUser;
	public String current_chatDiscussion;
	public Bitmap nowChatUser_headImage;
	public int noReadMsg_num;
	public int noOperateMsg_num;
	public int noReadMessageBoxMsg_num;
	public int friendPromptNum;

	/**
	 * clearData sets these three maps to null rather than emptying them. Code that uses them
	 * directly must check for null, as the getters here do.
	 */
	public HashMap<String, IM_Friend> friendList_map = new HashMap<String, IM_Friend>();
	public HashMap<String, IM_Friend> blackList_map = new HashMap<String, IM_Friend>();
	public HashMap<String, IM_DiscussionItem> discussion_map = new HashMap<String, IM_DiscussionItem>();
	public HashMap<String, String> noNotifacationDiscussion = new HashMap<String, String>();
	public HashMap<String, FriendEntity> userFriendsTemp_Map = new HashMap<String, FriendEntity>();
	/**
	 * Declared as HashMap but built as LinkedHashMap, so getUserMsgList returns sessions in
	 * insertion order.
	 */
	public HashMap<String, UserMsgListEntity> userMsgDataList_map = new LinkedHashMap<String, UserMsgListEntity>();
	/**
	 * Also a LinkedHashMap, so friend requests come back in insertion order.
	 */
	public HashMap<String, FriendRequestEntity> friendRequestList_map = new LinkedHashMap<String, FriendRequestEntity>();
	/**
	 * Emptied with clearAll by clearData and by the chat-record clearing in UIDailogTipUitl,
	 * together with userMsgDataList_map.
	 */
	public IMMessageManager userMsgDataList_stack = new IMMessageManager();

	/**
	 * A key present with JSON null is treated like a missing key, so {"nickName":null} keeps the
	 * old name rather than storing the null.
	 */
	private static String optString(JSONObject json, String key, String def) {
		if (json.has(key) && !json.isNull(key)) {
			return json.optString(key, def);
		}
		return def;
	}

	/** 读取用户资料 JSON；没有的键保留原值 */
	public void setData(JSONObject json) {
		if (json == null) {
			return;
		}
		info_Json = json.toString();
		memberId = optString(json, "memberId", memberId);
		uid = optString(json, "uuid", uid);
		user_phone = optString(json, "mobile", user_phone);
		recommandMemberId = optString(json, "recommandMemberId", recommandMemberId);
		user_name = optString(json, "nickName", user_name);
		// optInt keeps the current value when the key is missing or not numeric. A numeric string
		// such as "1" is converted to its number.
		user_sex = json.optInt("sex", user_sex);
		user_birthday = optString(json, "memberBirthday", user_birthday);
		user_signature = optString(json, "signature", user_signature);
		user_address = optString(json, "local", user_address);
		user_homeaddress = optString(json, "homeAddress", user_homeaddress);
		user_provinceID = optString(json, "homeProvince", user_provinceID);
		user_cityID = optString(json, "homeCity", user_cityID);
		user_regionID = optString(json, "regionId", user_regionID);
		user_image_url = optString(json, "icon", user_image_url);
		user_image_mid_url = optString(json, "middleIconUrl", user_image_mid_url);
		user_image_small_url = optString(json, "smallIconUrl", user_image_small_url);
		monthIncomeScope = optString(json, "monthIncomeScope", monthIncomeScope);
		hasHouse = optString(json, "hasHouse", hasHouse);
		isMarraied = optString(json, "isMarraied", isMarraied);
		jobPosition = optString(json, "jobPosition", jobPosition);
		industry = optString(json, "industry", industry);
		degree = optString(json, "degree", degree);
		tansportation = optString(json, "tansportation", tansportation);
		height = json.optInt("height", height);
		weight = json.optInt("weight", weight);
		passwordBind = json.optInt("passwordBind", passwordBind);
		bankBind = json.optInt("bankBind", bankBind);
		isAccountBind = json.optInt("isAccountBind", isAccountBind);
		isFirst = json.optInt("isFirst", isFirst);
		loginPasswordBind = json.optBoolean("loginPasswordBind", loginPasswordBind);
		// The three balances change only when lebiMoney is present. If aferTaxLebiMoney or
		// cashMoney is then missing, getAmout receives an empty string.
		if (json.has("lebiMoney")) {
			user_balance = StringUtils.getAmout(json.optString("lebiMoney"));
			user_balance_afterTax = StringUtils.getAmout(json.optString("aferTaxLebiMoney"));
			user_rechargeBalance = StringUtils.getAmout(json.optString("cashMoney"));
		}
		// A bindInfo object replaces mBindInfo as a whole. Each missing sub-object becomes an
		// unbound item with a null description, not a null item.
		JSONObject bind = json.optJSONObject("bindInfo");
		if (bind != null) {
			UserBindInfo info = new UserBindInfo();
			info.setPhoneBindItem(readBindItem(bind.optJSONObject("phone")));
			info.setWeixinBindItem(readBindItem(bind.optJSONObject("weixin")));
			info.setQqBindItem(readBindItem(bind.optJSONObject("qq")));
			info.setInviterBindItem(readBindItem(bind.optJSONObject("inviter")));
			mBindInfo = info;
		}
	}

	private static UserBindItem readBindItem(JSONObject json) {
		// Null input gives a default item, so each of the four slots is filled.
		UserBindItem item = new UserBindItem();
		if (json != null) {
			item.setBind(json.optBoolean("bind", false));
			item.setDescription(json.has("description") && !json.isNull("description")
					? json.optString("description") : null);
		}
		return item;
	}

	private static JSONObject writeBindItem(UserBindItem item) throws JSONException {
		JSONObject json = new JSONObject();
		// A null item is written as an empty object, which readBindItem reads back as unbound. A
		// null description is left out and reads back as null.
		if (item != null) {
			json.put("bind", item.isBind());
			if (item.getDescription() != null) {
				json.put("description", item.getDescription());
			}
		}
		return json;
	}

	/** 以 setData 读取的键写出当前资料；出错时返回 null */
	public JSONObject getUserInfomationByJson() {
		try {
			// putOpt skips null strings, so unset fields are absent from the output, and setData
			// keeps its existing values for them when reading it.
			JSONObject json = new JSONObject();
			json.putOpt("memberId", memberId);
			json.putOpt("uuid", uid);
			json.putOpt("mobile", user_phone);
			json.putOpt("recommandMemberId", recommandMemberId);
			json.putOpt("nickName", user_name);
			json.put("sex", user_sex);
			json.putOpt("memberBirthday", user_birthday);
			json.putOpt("signature", user_signature);
			json.putOpt("local", user_address);
			json.putOpt("homeAddress", user_homeaddress);
			json.putOpt("homeProvince", user_provinceID);
			json.putOpt("homeCity", user_cityID);
			json.putOpt("regionId", user_regionID);
			json.putOpt("icon", user_image_url);
			json.putOpt("middleIconUrl", user_image_mid_url);
			json.putOpt("smallIconUrl", user_image_small_url);
			json.putOpt("monthIncomeScope", monthIncomeScope);
			json.putOpt("hasHouse", hasHouse);
			json.putOpt("isMarraied", isMarraied);
			json.putOpt("jobPosition", jobPosition);
			json.putOpt("industry", industry);
			json.putOpt("degree", degree);
			json.putOpt("tansportation", tansportation);
			json.put("height", height);
			json.put("weight", weight);
			json.put("passwordBind", passwordBind);
			json.put("bankBind", bankBind);
			json.put("isAccountBind", isAccountBind);
			json.put("isFirst", isFirst);
			json.put("loginPasswordBind", loginPasswordBind);
			// Balances are written only when user_balance is set. Each is parsed leniently, with
			// bad text counting as 0, then multiplied by 1000 and rounded: "3.5" becomes "3500".
			if (user_balance != null) {
				json.put("lebiMoney", String.valueOf(Math.round(SafetyUitl.trydouble(user_balance) * 1000)));
				json.put("aferTaxLebiMoney", String.valueOf(Math.round(SafetyUitl.trydouble(user_balance_afterTax) * 1000)));
				json.put("cashMoney", String.valueOf(Math.round(SafetyUitl.trydouble(user_rechargeBalance) * 1000)));
			}
			if (mBindInfo != null) {
				JSONObject bind = new JSONObject();
				bind.put("phone", writeBindItem(mBindInfo.getPhoneBindItem()));
				bind.put("weixin", writeBindItem(mBindInfo.getWeixinBindItem()));
				bind.put("qq", writeBindItem(mBindInfo.getQqBindItem()));
				bind.put("inviter", writeBindItem(mBindInfo.getInviterBindItem()));
				json.put("bindInfo", bind);
			}
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** clearData 之后各集合已释放，对象不能再用 */
	public boolean ObjectIsNull() {
		// True once any of the three IM maps is null, which is the state clearData leaves them in.
		return friendList_map == null || blackList_map == null || discussion_map == null;
	}

	/** 清空资料并释放集合 */
	public void clearData() {
		memberId = null;
		uid = null;
		token = null;
		user_password = null;
		user_phone = null;
		recommandMemberId = null;
		info_Json = null;
		user_name = null;
		user_sex = 0;
		user_birthday = null;
		user_signature = null;
		user_address = null;
		user_homeaddress = null;
		user_provinceID = null;
		user_cityID = null;
		user_regionID = null;
		user_image_url = null;
		user_image_mid_url = null;
		user_image_small_url = null;
		user_image = null;
		monthIncomeScope = null;
		hasHouse = null;
		isMarraied = null;
		jobPosition = null;
		industry = null;
		degree = null;
		tansportation = null;
		height = 0;
		weight = 0;
		level = 0;
		currentExp = 0;
		nextExp = 0;
		user_balance = null;
		user_balance_afterTax = null;
		user_rechargeBalance = null;
		user_bussineBalance = null;
		passwordBind = 0;
		bankBind = 0;
		isAccountBind = 0;
		isFirst = 0;
		addSetting = 0;
		littleLimitEntity = new LittleLimitEntity();
		mBindInfo = null;
		loginPasswordBind = false;
		ischatting = false;
		current_chatUser = null;
		current_chatDiscussion = null;
		nowChatUser_headImage = null;
		noReadMsg_num = 0;
		noOperateMsg_num = 0;
		noReadMessageBoxMsg_num = 0;
		friendPromptNum = 0;
		friendListVersion = 0;
		blackListVersion = 0;
		discussionGroupVersion = 0;
		imInfoVersion = 0;
		// The three IM maps are set to null while the other collections are only emptied, so the
		// others stay usable after clearing.
		userMsgDataList_stack.clearAll();
		friendList_map = null;
		blackList_map = null;
		discussion_map = null;
		noNotifacationDiscussion.clear();
		userFriendsTemp_Map.clear();
		userMsgDataList_map.clear();
		friendRequestList_map.clear();
	}

	public List<IM_Friend> getFriendList() {
		// Returns a new list: empty when the map is null, otherwise the values in HashMap order,
		// which is unspecified.
		return friendList_map == null ? new ArrayList<IM_Friend>() : new ArrayList<IM_Friend>(friendList_map.values());
	}

	public List<IM_Friend> getBlackFriendList() {
		return blackList_map == null ? new ArrayList<IM_Friend>() : new ArrayList<IM_Friend>(blackList_map.values());
	}

	public List<IM_DiscussionItem> getDiscussionList() {
		return discussion_map == null ? new ArrayList<IM_DiscussionItem>()
				: new ArrayList<IM_DiscussionItem>(discussion_map.values());
	}

	public ArrayList<UserMsgListEntity> getUserMsgList() {
		return new ArrayList<UserMsgListEntity>(userMsgDataList_map.values());
	}

	public ArrayList<FriendRequestEntity> getFriendRequestList() {
		return new ArrayList<FriendRequestEntity>(friendRequestList_map.values());
	}

	public boolean isBlackFriend(String memberId) {
		// False for a null id, and after clearData.
		return memberId != null && blackList_map != null && blackList_map.containsKey(memberId);
	}

	/** 可用余额：税后乐币加现金账户 */
	public WeilePrice getUsefulMoney() {
		// Only the after-tax and cash balances are added, and null or non-numeric text counts as
		// 0: "10.5" plus null gives "10.5".
		double total = SafetyUitl.trydouble(user_balance_afterTax) + SafetyUitl.trydouble(user_rechargeBalance);
		return new WeilePrice(String.valueOf(total));
	}

	/** 资料完整度 0-100：已填写的资料项所占比例 */
	public int getUserInfoCompleteness() {
		// Fourteen items. Height and weight count only when they are non-zero.
		Object[] items = { user_name, user_birthday, user_signature, user_address, user_image_url,
				monthIncomeScope, hasHouse, isMarraied, jobPosition, industry, degree, tansportation,
				height == 0 ? null : "h", weight == 0 ? null : "w" };
		int filled = 0;
		for (Object item : items) {
			if (item != null && String.valueOf(item).trim().length() > 0) {
				filled++;
			}
		}
		// Integer division rounds down: 7 of 14 gives 50, 13 of 14 gives 92, and 100 needs all 14
		// filled.
		return filled * 100 / items.length;
	}

	public boolean hasInviterBind() {
		// False when there is no bind info or no inviter item.
		return mBindInfo != null && mBindInfo.getInviterBindItem() != null && mBindInfo.getInviterBindItem().isBind();
	}

	public boolean hasPasswrodBind() {
		return loginPasswordBind;
	}

	public void setPasswrodBind(boolean bind) {
		loginPasswordBind = bind;
	}

	/** type 为 "phone"、"weixin"、"qq" 或 "inviter"；其他值不处理 */
	public void updateBindItemStatus(String type, boolean bind) {
		if (type == null) {
			return;
		}
		// mBindInfo and the chosen item are created on demand, so a status can be set before any
		// profile has been loaded.
		if (mBindInfo == null) {
			mBindInfo = new UserBindInfo();
		}
		UserBindItem item;
		if ("phone".equals(type)) {
			item = mBindInfo.getPhoneBindItem();
			if (item == null) {
				mBindInfo.setPhoneBindItem(item = new UserBindItem());
			}
		} else if ("weixin".equals(type)) {
			item = mBindInfo.getWeixinBindItem();
			if (item == null) {
				mBindInfo.setWeixinBindItem(item = new UserBindItem());
			}
		} else if ("qq".equals(type)) {
			item = mBindInfo.getQqBindItem();
			if (item == null) {
				mBindInfo.setQqBindItem(item = new UserBindItem());
			}
		} else if ("inviter".equals(type)) {
			item = mBindInfo.getInviterBindItem();
			if (item == null) {
				mBindInfo.setInviterBindItem(item = new UserBindItem());
			}
		} else {
			// An unknown type returns here without changing any item, although mBindInfo may
			// already have been created above.
			return;
		}
		item.setBind(bind);
	}
}
