/*
 * Parses a membership card or electronic membership card from server JSON and carries it between
 * screens. Both JSON constructors feed readCard, which fills the card fields, and the holder
 * constructor also runs readMemberCard for the user's own record. Each reader keeps a field's
 * current value when its key is missing, null or empty, so a later key overrides an earlier one
 * only when it carries text. readStores replaces the store list, and with it the store count, only
 * when the array holds store objects.
 */
package com.zalnetia.weile.entity;

import android.text.TextUtils;

import com.zalnetia.weile.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡 / 电子会员卡。经 Intent 以 Serializable 传递，stores 中的门店随之序列化。
 */
@SuppressWarnings("serial")
public class CardEntity implements Serializable {
	/**
	 * Set only by the two-argument constructor; the holder-record constructor leaves it at 0.
	 */
	private int cardType; // 0 会员卡 1 电子会员卡
	private String id; // 用户持有记录ID
	private String cardId; // 卡号
	private String vcardId; // 卡ID
	private String shopId; // 商家ID
	private String merchantType; // 商家类型 1 单店 2 连锁 3 多店通用
	private String merchantIsDel; // 商家是否已删除 1 已删除
	private String msg;
	private String name; // 商家名称
	private String cardName; // 卡显示名称
	private String introduce; // 介绍
	private String useExplain; // 使用说明
	private String startTime;
	private String endTime;
	private String modifyTime;
	private String image; // logo地址
	private String type_image; // 自定义背景地址
	private int backgroundType; // 模板ID
	private int isCustomTemp; // 1 自定义模板
	private int type;
	private String price; // 面额
	private String buyPrice; // 购买价格
	private String buyNum; // 持有人数
	private String saleCount; // 销售数量
	private String stockCount; // 库存数量
	private String comboCount; // 套餐数量
	private String residue; // 卡内余额
	private String useAmount; // 累计使用金额
	private String totalConsumeAmount; // 累计消费金额
	private String integralBalance; // 积分余额
	private String integralConsume; // 消费积分
	private String levelName; // 会员等级名称
	private String guaranteeRate; // 保证金率
	private String unReviewCount; // 未评论数
	private String receiveType; // 领取方式
	private int functionEnable;
	private int isActivate; // 是否激活
	private int isReceive; // 是否已领取
	private int reviewState; // 0 未评价
	private int isBorrow;
	private int isLend;
	private int borrowExpirationTime; // 借入过期时间
	private int friendCardCount; // 持有此卡的好友数
	private String activityId;
	private String activityName;
	private String activityTitle;
	private int userShop; // 适用门店数量
	private List<String> imageInfo; // 图文详情
	private ArrayList<Store> stores; // 适用门店

	public CardEntity() {
	}

	/**
	 * 商家的会员卡（cardType 0）或电子会员卡（cardType 1）
	 */
	public CardEntity(JSONObject json, int cardType) throws JSONException {
		// Reads card fields only, so holder fields such as id, useAmount and reviewState stay at
		// their defaults.
		this.cardType = cardType;
		readCard(json);
	}

	/**
	 * 用户持有的会员卡详情：卡信息在 vcards 中，持有记录在 merchantVCards 中，没有这两项时按平铺的卡信息读取
	 */
	public CardEntity(JSONObject json) throws JSONException {
		// getString returns a nested object's JSON text or a string value as is, so vcards parses
		// whether the server sends an object or JSON encoded as a string.
		if (json.has("vcards") && !json.isNull("vcards")) {
			readCard(new JSONObject(json.getString("vcards")));
		} else {
			readCard(json);
		}
		// Top-level stores are read here because, when the card data comes from vcards, readCard
		// sees only the nested object; for flat JSON the same array is read twice and gives the
		// same list.
		if (json.has("stores") && json.get("stores") instanceof JSONArray) {
			readStores(json.getJSONArray("stores"));
		}
		if (json.has("merchantVCards") && !json.isNull("merchantVCards")) {
			// Falls back to the top-level object, so a flat response supplies both the card fields
			// and the holder fields.
			readMemberCard(new JSONObject(json.getString("merchantVCards")));
		} else {
			readMemberCard(json);
		}
	}

	private void readCard(JSONObject json) throws JSONException {
		// Each str or integer call keeps the old value when the key is absent or empty, so fields
		// set earlier survive a partial object.
		vcardId = str(json, "vcardId", vcardId);
		cardId = str(json, "cardNo", cardId);
		shopId = str(json, "merchantId", shopId);
		merchantType = str(json, "merchantType", merchantType);
		merchantIsDel = str(json, "merchantIsDel", merchantIsDel);
		msg = str(json, "msg", msg);
		name = str(json, "merchantName", name);
		// Read after merchantName, so when both keys are present, name wins.
		name = str(json, "name", name);
		cardName = str(json, "displayName", cardName);
		introduce = str(json, "description", introduce);
		useExplain = str(json, "rule", useExplain);
		startTime = str(json, "provideDateBegin", startTime);
		endTime = str(json, "provideDateEnd", endTime);
		image = str(json, "logoUrl", image);
		type_image = str(json, "customBgUrl", type_image);
		backgroundType = integer(json, "cardTempId", backgroundType);
		isCustomTemp = integer(json, "isCustomTemp", isCustomTemp);
		type = integer(json, "type", type);
		// Amounts pass through StringUtils.getAmout only when present; otherwise price keeps its
		// old value.
		if (has(json, "cardValue"))
			price = StringUtils.getAmout(json.getString("cardValue"));
		if (has(json, "price"))
			buyPrice = StringUtils.getAmout(json.getString("price"));
		buyNum = str(json, "saleCount", buyNum);
		// saleCount fills both buyNum and saleCount, and buyNum is then overridden by receiveCount
		// if that key has text. For example, saleCount "5" with receiveCount "2" gives buyNum "2"
		// and saleCount "5".
		saleCount = str(json, "saleCount", saleCount);
		// 会员卡用 receiveCount / receivePrice 表示领取人数和领取价格
		buyNum = str(json, "receiveCount", buyNum);
		// The same override applies to the buy price: receivePrice, when present, replaces the
		// value taken from price.
		if (has(json, "receivePrice"))
			buyPrice = StringUtils.getAmout(json.getString("receivePrice"));
		stockCount = str(json, "stockCount", stockCount);
		comboCount = str(json, "comboCount", comboCount);
		// Without amount, residue keeps an earlier value or becomes "0", so it is never null after
		// readCard.
		if (has(json, "amount"))
			residue = StringUtils.getAmout(json.getString("amount"));
		else if (residue == null)
			residue = "0";
		levelName = str(json, "levelName", levelName);
		guaranteeRate = str(json, "guaranteeRate", guaranteeRate);
		receiveType = str(json, "receiveType", receiveType);
		functionEnable = integer(json, "functionEnable", functionEnable);
		isReceive = integer(json, "isReceive", isReceive);
		friendCardCount = integer(json, "friendCardCount", friendCardCount);
		activityId = str(json, "activityId", activityId);
		activityName = str(json, "activityName", activityName);
		activityTitle = str(json, "activityTitle", activityTitle);
		// 图文详情：数组或数组形式的字符串，空项丢弃
		if (has(json, "imageInfo")) {
			// getString gives the text of a real array or the string itself, which is then parsed;
			// text that is not an array throws JSONException out of the constructor. For example,
			// ["a","","b"] keeps a and b.
			JSONArray array = new JSONArray(json.getString("imageInfo"));
			imageInfo = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				String url = array.getString(i);
				if (!TextUtils.isEmpty(url)) {
					imageInfo.add(url);
				}
			}
		}
		// Picks up stores nested in the card object itself; readStores ignores arrays that hold no
		// store objects.
		if (json.has("stores") && json.get("stores") instanceof JSONArray) {
			readStores(json.getJSONArray("stores"));
		}
	}

	/** 适用门店是完整的门店对象时读取 */
	private void readStores(JSONArray array) throws JSONException {
		// Items that are not objects, such as plain ids, are skipped.
		ArrayList<Store> list = new ArrayList<Store>();
		for (int i = 0; i < array.length(); i++) {
			if (array.get(i) instanceof JSONObject) {
				list.add(new Store(array.getJSONObject(i)));
			}
		}
		// An array with no store objects leaves stores and userShop unchanged, so an earlier list
		// is not wiped; otherwise userShop becomes the list size.
		if (list.size() > 0) {
			stores = list;
			userShop = list.size();
		}
	}

	/** 用户持有记录 */
	private void readMemberCard(JSONObject json) throws JSONException {
		// Holder record fields; id is the merchantVCardId, distinct from cardId and vcardId.
		id = str(json, "merchantVCardId", id);
		// Runs after readCard, so the holder's amount overrides the residue taken from the card.
		if (has(json, "amount"))
			residue = StringUtils.getAmout(json.getString("amount"));
		useAmount = str(json, "useAmount", useAmount);
		integralBalance = str(json, "integralBalance", integralBalance);
		integralConsume = str(json, "integralConsume", integralConsume);
		modifyTime = str(json, "modifyTime", modifyTime);
		unReviewCount = str(json, "unReviewCount", unReviewCount);
		reviewState = integer(json, "reviewState", reviewState);
		isBorrow = integer(json, "isBorrow", isBorrow);
		isLend = integer(json, "isLend", isLend);
		borrowExpirationTime = integer(json, "borrowExpirationTime", borrowExpirationTime);
	}

	private static boolean has(JSONObject json, String key) throws JSONException {
		// True when the key is present, not JSON null and non-empty as text, so an empty string
		// counts as missing.
		return json.has(key) && !json.isNull(key) && !TextUtils.isEmpty(json.getString(key));
	}

	private static String str(JSONObject json, String key, String old) throws JSONException {
		return has(json, key) ? json.getString(key) : old;
	}

	private static int integer(JSONObject json, String key, int old) throws JSONException {
		// getInt also accepts numeric text such as "3"; non-numeric text throws JSONException.
		return has(json, key) ? json.getInt(key) : old;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getVcardId() {
		return vcardId;
	}

	public void setVcardId(String vcardId) {
		this.vcardId = vcardId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getMerchantType() {
		return merchantType;
	}

	public void setMerchantType(String merchantType) {
		this.merchantType = merchantType;
	}

	public String getMerchantIsDel() {
		return merchantIsDel;
	}

	public String getMsg() {
		return msg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getUseExplain() {
		return useExplain;
	}

	public void setUseExplain(String useExplain) {
		this.useExplain = useExplain;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType_image() {
		return type_image;
	}

	public void setType_image(String type_image) {
		this.type_image = type_image;
	}

	public int getBackgroundType() {
		return backgroundType;
	}

	public int getIsCustomTemp() {
		return isCustomTemp;
	}

	public int getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(String buyPrice) {
		this.buyPrice = buyPrice;
	}

	public String getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	public String getSaleCount() {
		return saleCount;
	}

	public void setStockCount(String stockCount) {
		this.stockCount = stockCount;
	}

	public String getComboCount() {
		return comboCount;
	}

	public void setComboCount(String comboCount) {
		this.comboCount = comboCount;
	}

	public String getResidue() {
		// Never null after a JSON parse: it is "0" when no amount was given.
		return residue;
	}

	public void setResidue(String residue) {
		this.residue = residue;
	}

	public void setUseAmount(String useAmount) {
		this.useAmount = useAmount;
	}

	public void setTotalConsumeAmount(String totalConsumeAmount) {
		this.totalConsumeAmount = totalConsumeAmount;
	}

	public String getIntegralBalance() {
		return integralBalance;
	}

	public void setIntegralBalance(String integralBalance) {
		this.integralBalance = integralBalance;
	}

	public void setIntegralConsume(String integralConsume) {
		this.integralConsume = integralConsume;
	}

	public String getLevelName() {
		return levelName;
	}

	public String getGuaranteeRate() {
		return guaranteeRate;
	}

	public void setGuaranteeRate(String guaranteeRate) {
		this.guaranteeRate = guaranteeRate;
	}

	public String getUnReviewCount() {
		return unReviewCount;
	}

	public void setUnReviewCount(String unReviewCount) {
		this.unReviewCount = unReviewCount;
	}

	public String getReceiveType() {
		return receiveType;
	}

	public int getFunctionEnable() {
		return functionEnable;
	}

	public void setFunctionEnable(int functionEnable) {
		this.functionEnable = functionEnable;
	}

	public void setIsActivate(int isActivate) {
		this.isActivate = isActivate;
	}

	public int getIsReceive() {
		return isReceive;
	}

	public void setIsReceive(int isReceive) {
		this.isReceive = isReceive;
	}

	public int getReviewState() {
		return reviewState;
	}

	public void setReviewState(int reviewState) {
		this.reviewState = reviewState;
	}

	public int getIsBorrow() {
		return isBorrow;
	}

	public void setIsBorrow(int isBorrow) {
		this.isBorrow = isBorrow;
	}

	public int getIsLend() {
		return isLend;
	}

	public void setIsLend(int isLend) {
		this.isLend = isLend;
	}

	public void setBorrowExpirationTime(int borrowExpirationTime) {
		this.borrowExpirationTime = borrowExpirationTime;
	}

	public int getFriendCardCount() {
		return friendCardCount;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public void setUserShop(int userShop) {
		// Set independently of stores; readStores otherwise keeps it equal to the store count.
		this.userShop = userShop;
	}

	public List<String> getImageInfo() {
		// Null when the parsed JSON had no imageInfo; otherwise it holds the non-empty urls in
		// order.
		return imageInfo;
	}

	public void setImageInfo(List<String> imageInfo) {
		this.imageInfo = imageInfo;
	}

	public ArrayList<Store> getStores() {
		// Null unless a stores array with at least one object was read, or a list was set.
		return stores;
	}

	public void setStores(ArrayList<Store> stores) {
		this.stores = stores;
	}

}
