/*
 * Holds one ticket of type Daijin_Ticket or Youhui_Ticket as a serializable bean of mostly string
 * fields. Two constructors fill it from a JSON object. The first builds Store objects from store
 * JSON embedded in the object. The second looks stores up by id in a map the caller supplies. Both
 * read the shared keys first, then branch on the ticket type passed in to choose which keys supply
 * the buy price, buy count and coupon id; copyTicketData merges selected non-empty fields from
 * another instance, and getBuyPrice and getPriceAsDisplay derive display values from the stored
 * ones.
 */
package com.zalnetia.weile.entity;

import android.text.TextUtils;

import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both JSON constructors catch every exception and only print the stack trace, so a caller always
 * gets an instance, possibly holding only the fields read before the key that failed.
 */
@SuppressWarnings("serial")
public class TicketEntity implements Serializable {
	// 0现金券、1优惠券
	public static final int Daijin_Ticket = 0;
	/**
	 * Daijin_Ticket and Youhui_Ticket are the two values the JSON constructors branch on; any
	 * other shopTicketType is still stored in ticketType but fills only the keys shared by both
	 * types.
	 */
	public static final int Youhui_Ticket = 1;

	// 1:未使用 3:已使用 4:已过期
	public static final int Status_Normal = 1;
	/**
	 * Neither JSON constructor nor copyTicketData writes status; it changes only through
	 * setStatus, so a freshly parsed ticket reports 0, which matches none of these values.
	 */
	public static final int Status_Used = 3;
	public static final int Status_PastDue = 4;
    // 活动是否开始 0:未开始，1:已开始
	public static final String ACTIVITY_TYPE_OFF = "0";
	/**
	 * getBuyPrice compares activityStatus with the literal "1", the same text as ACTIVITY_TYPE_ON,
	 * to decide whether the activity price applies.
	 */
	public static final String ACTIVITY_TYPE_ON = "1";



	/** 优惠券类型(1:通用,2:新用户)**/
	public static final String USER_TYPE_COMMON = "1";
	/**
	 * isNewUserTicket compares type with USER_TYPE_NEW; type is read from JSON only in the
	 * Youhui_Ticket branch, so a Daijin_Ticket built from JSON counts as new-user only just when
	 * setType is called later.
	 */
	public static final String USER_TYPE_NEW = "2";

	/**
	 * id, ticketId and msg are not read by either JSON constructor nor copied by copyTicketData;
	 * they hold values only after their setters run.
	 */
	private String id;
	private String shopId;
	private String ticketId;
	private String ticketName;
	/**
	 * price takes cardValue after it passes through StringUtils.getAmout; getPriceAsDisplay reads
	 * it for display.
	 */
	private String price;
	private String name;
	private String introduce;
	private String useExplain;
	private String useCount;
	private String image;
	/**
	 * buyPrice comes from receivePrice for a Youhui_Ticket and from price for a Daijin_Ticket;
	 * getBuyPrice may return activityPrice in its place.
	 */
	private String buyPrice;
	/**
	 * buyNum comes from receiveCount for a Youhui_Ticket or saleCount for a Daijin_Ticket, kept as
	 * the raw string.
	 */
	private String buyNum;
	private int status;
	private String guaranteeRate;
	private String merchantType;
	private String effectiveDate;
	private String rule;
	private String type;
	/**
	 * couponId is read from the couponId key for a Youhui_Ticket and from cashCouponId for a
	 * Daijin_Ticket.
	 */
	private String couponId;
	private String msg;
	/**
	 * startTime and endTime take provideDateBegin and provideDateEnd for every ticket type; the
	 * Youhui_Ticket branch also writes the same two values into useTime and expireTime.
	 */
	private String startTime;
	private String endTime;
	private String shareTime;
	// 适用店铺数量
	private int userShop;
	private String preferentialName;
	private String preferentialType;
	private String preferentialFlage;
	// 适用门店
	private ArrayList<Store> stores;

	/** 判断优惠卷/现金卷用途 **/
	private int ticketType;
	/**服务范围距离 **/
	private String distanceLimit;
	//是否开启经纬度限制
	private  int isEnableDistanceLimit;
	/**过期时间设置 **/
	private int effectiveTime;
	/**
	 * effectiveTime and effectiveType stay 0 when the JSON key is absent, null or empty text,
	 * since the constructors check all three before calling getInt.
	 */
	private int effectiveType;
	/**可用场景**/
	private String type_image;


	public String getType_image() {
		return type_image;
	}

	public void setType_image(String type_image) {
		this.type_image = type_image;
	}

	/**优惠券使用绑定业务**/
	private String useMerchantName;

	public String getUseMerchantName() {
		return useMerchantName;
	}

	public void setUseMerchantName(String useMerchantName) {
		this.useMerchantName = useMerchantName;
	}


	public int getIsEnableDistanceLimit() {
		return isEnableDistanceLimit;
	}

	public void setIsEnableDistanceLimit(int isEnableDistanceLimit) {
		this.isEnableDistanceLimit = isEnableDistanceLimit;
	}

	public int getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(int effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public int getEffectiveType() {
		return effectiveType;
	}

	public void setEffectiveType(int effectiveType) {
		this.effectiveType = effectiveType;
	}

	/**
	 * 使用时间
	 */
	private String useTime;

	public String getDistanceLimit() {
		return distanceLimit;
	}

	public void setDistanceLimit(String distanceLimit) {
		this.distanceLimit = distanceLimit;
	}

	/**
	 * 过期时间
	 */
	private String expireTime;
	//是否可以领取
	private  int isReceive;
	//剩余数量
	private String stockCount;

	//模板Id
	private int  backgroundType;
	//自定義模板
	private  int isCustomTemp;
	/**
	 * friendCardCount keeps 0 when its key is missing or JSON null.
	 */
	private int  friendCardCount;

	//领取限制类型
	private String receiveLimitType;

	public String getReceiveLimitType() {
		return receiveLimitType;
	}

	public void setReceiveLimitType(String receiveLimitType) {
		this.receiveLimitType = receiveLimitType;
	}

	public String getReceiveLimitCount() {
		return receiveLimitCount;
	}

	public void setReceiveLimitCount(String receiveLimitCount) {
		this.receiveLimitCount = receiveLimitCount;
	}

	//领取限制次数
	private String receiveLimitCount;
	/**
	 * isAllowReceive is kept as the raw JSON string, while isReceive is parsed to an int; they
	 * come from different keys and nothing here combines them.
	 */
	private String isAllowReceive;

	public String getIsAllowReceive() {
		return isAllowReceive;
	}

	public void setIsAllowReceive(String isAllowReceive) {
		this.isAllowReceive = isAllowReceive;
	}

	public int getFriendCardCount() {
		return friendCardCount;
	}

	public void setFriendCardCount(int friendCardCount) {
		this.friendCardCount = friendCardCount;
	}

	private String marketingId;
	//是否为营销券
	private String isMarketing;
	private String activityId;
	private String activityName;
	private String activityPrice;

	//状态(1.开启 0 关闭)
	private String activityStatus;

	/**
	 * reviewState, marketingId, isMarketing and isCustomTemp are left at their defaults by both
	 * constructors and by copyTicketData; only their setters change them.
	 */
	private  int  reviewState;
	private String activityTitle;

	/**
	 * imageInfo stays null when its key is missing or holds empty text, and becomes an empty list
	 * when every entry is empty.
	 */
	private List<String> imageInfo;

	public String getMerchantIsDel() {
		return merchantIsDel;
	}

	public void setMerchantIsDel(String merchantIsDel) {
		this.merchantIsDel = merchantIsDel;
	}

	/**
	 * merchantIsDel is filled only through setMerchantIsDel; neither constructor reads it.
	 */
	private  String merchantIsDel;

	/**
	 * [复制票据数据]
	 */
	public void copyTicketData(TicketEntity ticketEntity) {

		// A null argument leaves this instance unchanged. Only ticketType and the fields below are
		// merged; buyPrice, the activity fields, the dates, userShop and the rest keep their
		// current values.
		if (ticketEntity != null) {
			// ticketType is copied without a check, so a source that never had it set overwrites
			// this one with 0.
			this.ticketType = ticketEntity.getTicketType();

			// Each string field is taken only when the source value is neither null nor empty, so
			// a blank source field never erases a value held here. For example, a source with name
			// "" and price "10" changes price but keeps this name.
			if (!TextUtils.isEmpty(ticketEntity.getCouponId())) {
				this.couponId = ticketEntity.getCouponId();
			}

			if (!TextUtils.isEmpty(ticketEntity.getShopId())) {
				this.shopId = ticketEntity.getShopId();
			}

			if (!TextUtils.isEmpty(ticketEntity.getName())) {
				this.name = ticketEntity.getName();
			}

			if (!TextUtils.isEmpty(ticketEntity.getIntroduce())) {
				this.introduce = ticketEntity.getIntroduce();
			}

			if (!TextUtils.isEmpty(ticketEntity.getUseExplain())) {
				this.useExplain = ticketEntity.getUseExplain();
			}

			if (!TextUtils.isEmpty(ticketEntity.getImage())) {
				this.image = ticketEntity.getImage();
			}

			if (!TextUtils.isEmpty(ticketEntity.getTicketName())) {
				this.ticketName = ticketEntity.getTicketName();
			}

			if (!TextUtils.isEmpty(ticketEntity.getPrice())) {
				this.price = ticketEntity.getPrice();
			}

			if (!TextUtils.isEmpty(ticketEntity.getBuyNum())) {
				this.buyNum = ticketEntity.getBuyNum();
			}

			// stores gets a new list holding the same Store objects as the source: adding or
			// removing on either list leaves the other alone, but changes made to a shared Store
			// are seen through both.
			if (ticketEntity.getStores() != null) {
				this.stores = new ArrayList<Store>();
				this.stores.addAll(ticketEntity.getStores());
			}
		}

	}

    /**
     * Leaves every field at its Java default; callers fill it through the setters or
     * copyTicketData.
     */
    public  TicketEntity(){

    }

	/**
	 * [获取商铺优惠券/现金券]
	 */
	public TicketEntity(JSONObject jsonObject, int shopTicketType) {
		// shopTicketType is stored before any key is read, so ticketType is set even when parsing
		// fails at the first key.
		try {
			/** 优惠券/现金券类型 **/
			setTicketType(shopTicketType);

			if (jsonObject.has("merchantId"))
				setShopId(jsonObject.getString("merchantId"));

			if (jsonObject.has("merchantName"))
				setName(jsonObject.getString("merchantName"));

			if (jsonObject.has("merchantType"))
				setMerchantType(jsonObject.getString("merchantType"));

			if (jsonObject.has("shareTime"))
				setShareTime(jsonObject.getString("shareTime"));

			if (jsonObject.has("description"))
				setIntroduce(jsonObject.getString("description"));

			// rule fills useExplain for every ticket type; the Youhui_Ticket branch below also
			// copies it into the rule field.
			if (jsonObject.has("rule"))
				setUseExplain(jsonObject.getString("rule"));

			if (jsonObject.has("effectiveDate"))
				setEffectiveDate(jsonObject.getString("effectiveDate"));
			// The empty-text check keeps getInt away from "", so an empty effectiveType leaves the
			// field at 0 instead of ending the rest of the parse.
			if (jsonObject.has("effectiveType") && !jsonObject.isNull("effectiveType") && !TextUtils.isEmpty(jsonObject.getString("effectiveType"))){
				setEffectiveType(jsonObject.getInt("effectiveType"));
			}
			if (jsonObject.has("effectiveTime") && !jsonObject.isNull("effectiveTime") && !TextUtils.isEmpty(jsonObject.getString("effectiveTime"))){
				setEffectiveTime(jsonObject.getInt("effectiveTime") );
			}
			if (jsonObject.has("isEnableDistanceLimit") && !jsonObject.isNull("isEnableDistanceLimit") && !TextUtils.isEmpty(jsonObject.getString("isEnableDistanceLimit"))){
				setIsEnableDistanceLimit(jsonObject.getInt("isEnableDistanceLimit"));
			}
			if (jsonObject.has("distanceLimit") && !jsonObject.isNull("distanceLimit") && !TextUtils.isEmpty(jsonObject.getString("distanceLimit"))){
				setDistanceLimit(jsonObject.getString("distanceLimit"));
			}
			if (jsonObject.has("provideDateBegin"))
				setStartTime(jsonObject.getString("provideDateBegin"));

			if (jsonObject.has("provideDateEnd"))
				setEndTime(jsonObject.getString("provideDateEnd"));

			// A null cardTempId is skipped, but a non-numeric one throws and skips every field
			// after it. friendCardCount behaves the same way.
			if (jsonObject.has("cardTempId") && !jsonObject.isNull("cardTempId"))
				setBackgroundType(jsonObject.getInt("cardTempId"));

			if (jsonObject.has("logoUrl"))
				setImage(jsonObject.getString("logoUrl"));

			if (jsonObject.has("displayName"))
				setTicketName(jsonObject.getString("displayName"));

			// cardValue and the buy-price keys all pass through StringUtils.getAmout before
			// storage, while stockCount and the count keys are kept as raw strings.
			if (jsonObject.has("cardValue"))
				setPrice(StringUtils.getAmout(jsonObject.getString("cardValue")));

			if (jsonObject.has("stockCount"))
				setStockCount(jsonObject.getString("stockCount"));

			// isReceive uses the same three checks as effectiveType, so a missing, null or empty
			// value leaves it 0.
			if (jsonObject.has("isReceive") && !jsonObject.isNull("isReceive") && !TextUtils.isEmpty(jsonObject.getString("isReceive"))){
				setIsReceive(jsonObject.getInt("isReceive"));
			}

			if (jsonObject.has("friendCardCount") && !jsonObject.isNull("friendCardCount"))
				setFriendCardCount(jsonObject.getInt("friendCardCount"));

			if (jsonObject.has("preferentialType"))
				setPreferentialType(jsonObject.getString("preferentialType"));

			if (jsonObject.has("preferentialName"))
				setPreferentialName(jsonObject.getString("preferentialName"));

			if (jsonObject.has("preferentialFlage"))
				setPreferentialFlage(jsonObject.getString("preferentialFlage"));

			if (jsonObject.has("isAllowReceive"))
				setIsAllowReceive(jsonObject.getString("isAllowReceive"));

			if (jsonObject.has("guaranteeRate"))
				setGuaranteeRate(jsonObject.getString("guaranteeRate"));

			// The activity fields are assigned directly rather than through setters; activityPrice
			// passes through StringUtils.getAmout like the other prices, and getBuyPrice later
			// pairs it with activityStatus.
			if (jsonObject.has("activityName")) {
				activityName = jsonObject.getString("activityName");
			}

			if (jsonObject.has("activityPrice")) {
				activityPrice = StringUtils.getAmout(jsonObject.getString("activityPrice"));
			}

			if (jsonObject.has("activityStatus")) {
				activityStatus = jsonObject.getString("activityStatus");
			}

			if (jsonObject.has("activityId"))
				setActivityId(jsonObject.getString("activityId"));

			if (jsonObject.has("activityTitle"))
				setActivityTitle(jsonObject.getString("activityTitle"));

			// The value is fetched as text and parsed again as a JSON array, so the key may hold
			// an array or text containing one. Empty entries are dropped, so ["a","","b"] yields
			// [a, b].
			if (jsonObject.has("imageInfo") && !TextUtils.isEmpty(jsonObject.getString("imageInfo"))) {
				JSONArray jsonArray = new JSONArray(jsonObject.getString("imageInfo"));
				imageInfo = new ArrayList<String>();
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String info = jsonArray.getString(i);
						if (!TextUtils.isEmpty(info)) {
							imageInfo.add(info);
						}
					}
				}
			}




			// Only one group of type-specific keys is read: a Youhui_Ticket takes receivePrice,
			// receiveCount, couponId, type and the receive limits, a Daijin_Ticket takes price,
			// saleCount and cashCouponId, and any other value reads none of them.
			if (shopTicketType == Youhui_Ticket) {
				// 优惠券
				if (jsonObject.has("receivePrice"))
					setBuyPrice(StringUtils.getAmout(jsonObject.getString("receivePrice")));

				if (jsonObject.has("receiveCount"))
					setBuyNum(jsonObject.getString("receiveCount"));

				if (jsonObject.has("couponId"))
					setCouponId(jsonObject.getString("couponId"));

				if (jsonObject.has("type"))
					setType(jsonObject.getString("type"));

				if (jsonObject.has("rule"))
					setRule(jsonObject.getString("rule"));
				// This reads distanceLimit again without the empty check above, and for coupons a
				// non-null value replaces the one already set.
				if (jsonObject.has("distanceLimit") && !jsonObject.isNull("distanceLimit"))
					setDistanceLimit(jsonObject.getString("distanceLimit"));
				if (jsonObject.has("receiveLimitType"))
					setReceiveLimitType(jsonObject.getString("receiveLimitType"));
				if (jsonObject.has("receiveLimitCount"))
					setReceiveLimitCount(jsonObject.getString("receiveLimitCount"));


				// useTime and expireTime repeat provideDateBegin and provideDateEnd, which were
				// already stored as startTime and endTime.
				if (jsonObject.has("provideDateBegin"))
					setUseTime(jsonObject.getString("provideDateBegin"));

				if (jsonObject.has("provideDateEnd"))
					setExpireTime(jsonObject.getString("provideDateEnd"));

			} else if (shopTicketType == Daijin_Ticket) {
				/** 现金券 **/
				if (jsonObject.has("price"))
					setBuyPrice(StringUtils.getAmout(jsonObject.getString("price")));

				if (jsonObject.has("saleCount"))
					setBuyNum(jsonObject.getString("saleCount"));

				if (jsonObject.has("cashCouponId"))
					setCouponId(jsonObject.getString("cashCouponId"));
			}

			// useCount stays null when the key is missing.
			if (jsonObject.has("useCount"))
				setUseCount(jsonObject.getString("useCount"));

			// Each element must be a JSON object passed to the Store constructor; an element that
			// is not one throws, leaving stores with the entries added so far and userShop unset.
			if (jsonObject.has("stores") && !jsonObject.isNull("stores")){
				stores = new ArrayList<Store>();
				JSONArray storesList = jsonObject.getJSONArray("stores");
				// An empty array gives an empty list and userShop 0, while a missing or null key
				// leaves stores null.
				if (storesList != null && storesList.length()>0){
					for (int i=0; i<storesList.length(); i++){
						Store store = new Store(storesList.getJSONObject(i));
						stores.add(store);
					}
				}
				// userShop is the number of Store objects built, so three store objects give 3.
				setUserShop(stores.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 *	优惠券参数，门店从storesMap中按id取得
	 *
	 */
	public TicketEntity(JSONObject jsonObject, HashMap<String, Store> storesMap, int shopTicketType) {
		// Reads the same shared keys as the first constructor except shareTime and guaranteeRate,
		// and its Youhui_Ticket branch does not fill rule; stores here arrives as a list of ids
		// resolved through storesMap.
		try {
			/** 优惠券/现金券类型 **/
			setTicketType(shopTicketType);

			if (jsonObject.has("merchantId"))
				setShopId(jsonObject.getString("merchantId"));

			if (jsonObject.has("merchantName"))
				setName(jsonObject.getString("merchantName"));

			if (jsonObject.has("merchantType"))
				setMerchantType(jsonObject.getString("merchantType"));

			if (jsonObject.has("description"))
				setIntroduce(jsonObject.getString("description"));

			if (jsonObject.has("rule"))
				setUseExplain(jsonObject.getString("rule"));

			if (jsonObject.has("effectiveDate"))
				setEffectiveDate(jsonObject.getString("effectiveDate"));
			if (jsonObject.has("effectiveType") && !jsonObject.isNull("effectiveType") && !TextUtils.isEmpty(jsonObject.getString("effectiveType"))){
				setEffectiveType(jsonObject.getInt("effectiveType"));
			}
			if (jsonObject.has("effectiveTime") && !jsonObject.isNull("effectiveTime") && !TextUtils.isEmpty(jsonObject.getString("effectiveTime"))){
				setEffectiveTime(jsonObject.getInt("effectiveTime") );
			}
			if (jsonObject.has("isEnableDistanceLimit") && !jsonObject.isNull("isEnableDistanceLimit") && !TextUtils.isEmpty(jsonObject.getString("isEnableDistanceLimit"))){
				setIsEnableDistanceLimit(jsonObject.getInt("isEnableDistanceLimit"));
			}
			if (jsonObject.has("distanceLimit") && !jsonObject.isNull("distanceLimit") && !TextUtils.isEmpty(jsonObject.getString("distanceLimit"))){
				setDistanceLimit(jsonObject.getString("distanceLimit"));
			}
			if (jsonObject.has("provideDateBegin"))
				setStartTime(jsonObject.getString("provideDateBegin"));

			if (jsonObject.has("provideDateEnd"))
				setEndTime(jsonObject.getString("provideDateEnd"));

			if (jsonObject.has("cardTempId") && !jsonObject.isNull("cardTempId"))
				setBackgroundType(jsonObject.getInt("cardTempId"));

			if (jsonObject.has("logoUrl"))
				setImage(jsonObject.getString("logoUrl"));

			if (jsonObject.has("displayName"))
				setTicketName(jsonObject.getString("displayName"));

			if (jsonObject.has("cardValue"))
				setPrice(StringUtils.getAmout(jsonObject.getString("cardValue")));

			if (jsonObject.has("stockCount"))
				setStockCount(jsonObject.getString("stockCount"));

			if (jsonObject.has("isReceive") && !jsonObject.isNull("isReceive") && !TextUtils.isEmpty(jsonObject.getString("isReceive"))){
				setIsReceive(jsonObject.getInt("isReceive"));
			}

			if (jsonObject.has("friendCardCount") && !jsonObject.isNull("friendCardCount"))
				setFriendCardCount(jsonObject.getInt("friendCardCount"));

			if (jsonObject.has("preferentialType"))
				setPreferentialType(jsonObject.getString("preferentialType"));

			if (jsonObject.has("preferentialName"))
				setPreferentialName(jsonObject.getString("preferentialName"));

			if (jsonObject.has("preferentialFlage"))
				setPreferentialFlage(jsonObject.getString("preferentialFlage"));

			if (jsonObject.has("isAllowReceive"))
				setIsAllowReceive(jsonObject.getString("isAllowReceive"));

			if (jsonObject.has("activityName")) {
				activityName = jsonObject.getString("activityName");
			}

			if (jsonObject.has("activityPrice")) {
				activityPrice = StringUtils.getAmout(jsonObject.getString("activityPrice"));
			}

			if (jsonObject.has("activityStatus")) {
				activityStatus = jsonObject.getString("activityStatus");
			}

			if (jsonObject.has("activityId"))
				setActivityId(jsonObject.getString("activityId"));

			if (jsonObject.has("activityTitle"))
				setActivityTitle(jsonObject.getString("activityTitle"));

			if (jsonObject.has("imageInfo") && !TextUtils.isEmpty(jsonObject.getString("imageInfo"))) {
				JSONArray jsonArray = new JSONArray(jsonObject.getString("imageInfo"));
				imageInfo = new ArrayList<String>();
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String info = jsonArray.getString(i);
						if (!TextUtils.isEmpty(info)) {
							imageInfo.add(info);
						}
					}
				}
			}

			if (shopTicketType == Youhui_Ticket) {
				// 优惠券
				if (jsonObject.has("receivePrice"))
					setBuyPrice(StringUtils.getAmout(jsonObject.getString("receivePrice")));

				if (jsonObject.has("receiveCount"))
					setBuyNum(jsonObject.getString("receiveCount"));

				if (jsonObject.has("couponId"))
					setCouponId(jsonObject.getString("couponId"));

				if (jsonObject.has("type"))
					setType(jsonObject.getString("type"));

				if (jsonObject.has("distanceLimit") && !jsonObject.isNull("distanceLimit"))
					setDistanceLimit(jsonObject.getString("distanceLimit"));
				if (jsonObject.has("receiveLimitType"))
					setReceiveLimitType(jsonObject.getString("receiveLimitType"));
				if (jsonObject.has("receiveLimitCount"))
					setReceiveLimitCount(jsonObject.getString("receiveLimitCount"));
				if (jsonObject.has("provideDateBegin"))
					setUseTime(jsonObject.getString("provideDateBegin"));

				if (jsonObject.has("provideDateEnd"))
					setExpireTime(jsonObject.getString("provideDateEnd"));

			} else if (shopTicketType == Daijin_Ticket) {
				/** 现金券 **/
				if (jsonObject.has("price"))
					setBuyPrice(StringUtils.getAmout(jsonObject.getString("price")));

				if (jsonObject.has("saleCount"))
					setBuyNum(jsonObject.getString("saleCount"));

				if (jsonObject.has("cashCouponId"))
					setCouponId(jsonObject.getString("cashCouponId"));
			}

			if (jsonObject.has("useCount"))
				setUseCount(jsonObject.getString("useCount"));

			// Stores are resolved only when storesMap has entries; with a null or empty map stores
			// stays null and userShop stays 0, whatever the stores key holds.
			if (storesMap != null && storesMap.size()>0){
				stores = new ArrayList<Store>();
				// A missing or null "stores" key leaves stores empty and userShop at 0.
				String storeString = jsonObject.isNull("stores") ? "[]" : jsonObject.getString("stores");
				// The stores value is read as text and parsed again, so it may be an array or text
				// holding one; each element is then read as a string id.
				JSONArray storesList = new JSONArray(storeString);
				if (storesList != null){
					for (int i=0; i<storesList.length(); i++){
						String s = storesList.getString(i);
						if (!TextUtils.isEmpty(s)){
							// An id that is not in storesMap is skipped and does not count
							// toward userShop.
							Store store = storesMap.get(s);
							if (store != null)
								stores.add(store);
						}
					}
				}
				// Example: ids ["s1", "", "s9"] with storesMap holding only s1 give a list with
				// s1's Store and userShop 1.
				setUserShop(stores.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * These static getters return the same values as the Daijin_Ticket and Youhui_Ticket
	 * constants.
	 */
	public static int getDaijinTicket() {
		return Daijin_Ticket;
	}

	public static int getYouhuiTicket() {
		return Youhui_Ticket;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getTicketName() {
		return ticketName;
	}

	public void setTicketName(String ticketName) {
		this.ticketName = ticketName;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Only the exact text "0" is replaced by 免费领取 (free to claim); "0.00", null or any other value
	 * is returned unchanged.
	 */
	public String getPriceAsDisplay() {
		return "0".equals(price) ? "免费领取" : price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getUseCount() {
		return useCount;
	}

	public void setUseCount(String useCount) {
		this.useCount = useCount;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Example: activityPrice "5" with activityStatus "1" returns "5"; the same price with
	 * activityStatus "0", or a blank activityPrice with status "1", returns buyPrice.
	 */
	public String getBuyPrice() {
		// 活动开启且有活动价时返回活动价
		return !CommonStringUtils.isBlank(activityPrice) && "1".equals(activityStatus) ? activityPrice : buyPrice;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getGuaranteeRate() {
		return guaranteeRate;
	}

	public void setGuaranteeRate(String guaranteeRate) {
		this.guaranteeRate = guaranteeRate;
	}

	public String getMerchantType() {
		return merchantType;
	}

	public void setMerchantType(String merchantType) {
		this.merchantType = merchantType;
	}

	public String getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getShareTime() {
		return shareTime;
	}

	public void setShareTime(String shareTime) {
		this.shareTime = shareTime;
	}

	public int getUserShop() {
		return userShop;
	}

	public void setUserShop(int userShop) {
		this.userShop = userShop;
	}

	public String getPreferentialName() {
		return preferentialName;
	}

	public void setPreferentialName(String preferentialName) {
		this.preferentialName = preferentialName;
	}

	public String getPreferentialType() {
		return preferentialType;
	}

	public void setPreferentialType(String preferentialType) {
		this.preferentialType = preferentialType;
	}

	public String getPreferentialFlage() {
		return preferentialFlage;
	}

	public void setPreferentialFlage(String preferentialFlage) {
		this.preferentialFlage = preferentialFlage;
	}

	public ArrayList<Store> getStores() {
		return stores;
	}

	/**
	 * setStores does not recompute userShop; only the JSON constructors set it from the store
	 * count, so callers replacing stores must update userShop themselves if they need it to match.
	 */
	public void setStores(ArrayList<Store> stores) {
		this.stores = stores;
	}

	public int getTicketType() {
		return ticketType;
	}

	public void setTicketType(int ticketType) {
		this.ticketType = ticketType;
	}

	public String getUseTime() {
		return useTime;
	}

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getStockCount() {
		return stockCount;
	}

	public void setStockCount(String stockCount) {
		this.stockCount = stockCount;
	}

	public int getBackgroundType() {
		return backgroundType;
	}

	public void setBackgroundType(int backgroundType) {
		this.backgroundType = backgroundType;
	}

	public String getMarketingId() {
		return marketingId;
	}

	public void setMarketingId(String marketingId) {
		this.marketingId = marketingId;
	}

	public String getIsMarketing() {
		return isMarketing;
	}

	public void setIsMarketing(String isMarketing) {
		this.isMarketing = isMarketing;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public int getIsCustomTemp() {
		return isCustomTemp;
	}

	public void setIsCustomTemp(int isCustomTemp) {
		this.isCustomTemp = isCustomTemp;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityPrice() {
		return activityPrice;
	}

	public void setActivityPrice(String activityPrice) {
		this.activityPrice = activityPrice;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public List<String> getImageInfo() {
		return imageInfo;
	}

	public void setImageInfo(List<String> imageInfo) {
		this.imageInfo = imageInfo;
	}

	/**
	 * 是否是新用户专享优惠券
	 */
	public boolean isNewUserTicket() {
		// equals is called on the constant, so a null type returns false without throwing.
		return USER_TYPE_NEW.equals(type);
	}

	public int getIsReceive() {
		return isReceive;
	}

	public void setIsReceive(int isReceive) {
		this.isReceive = isReceive;
	}

	public String getActivityStatus() {
		return activityStatus;
	}

	public void setActivityStatus(String activityStatus) {
		this.activityStatus = activityStatus;
	}

	public int getReviewState() {
		return reviewState;
	}

	public void setReviewState(int reviewState) {
		this.reviewState = reviewState;
	}

}
