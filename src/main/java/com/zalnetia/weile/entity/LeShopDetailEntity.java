/*
 * Holds one shop's detail record as plain string fields plus lists of images, coupons, cash
 * coupons, member cards, super member cards, marketing games and services, and is Serializable so
 * it can be passed as one object. The list getters hand back the stored lists themselves, so
 * changes a caller makes to a returned list show up in this object. Only two readers do more than
 * return a field: getSummary trims its text and isCollection turns the string flag into a boolean.
 * Each setter replaces the stored value outright.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 乐店详情数据类
 */
public class LeShopDetailEntity implements Serializable{
	private String address;
	private String businessTime;
	private String collectionCount;
	private String commentCount;
	private String hotDegree;
	private String icon;
	private String isMarketing;
	private String lat;
	private String lng;
	private String marketGame;// 营销游戏
	private String menuImage;
	/**乐店id*/
	public String merchantId;
	private String merchantMenuEnable;
	private String merchantMenuMsg;
	private String name;
	private String phone;
	private String safeGuardInfo;
	private String safeguard;
	private String sale;
	private String star;
	private String summary;
	private String im_id;
	private String memberBenefit;// 会员专享
	/**
	 * Raw collection flag as received; isCollection() treats it as true only when it equals "1",
	 * while getIsCollection returns the string unchanged.
	 */
	private String isCollection;
	private String marketingId;//乐店营销id
	/**商家分享广告图Id*/
	public String shopShareAdvId;

	/**
	 * Unlike the other lists this one has no initializer, so getList_service returns null until
	 * setList_service is called, and callers must check for null before iterating.
	 */
	private ArrayList<LeShopServiceEntivity> list_service;
	/**
	 * These lists start empty, so their getters do not return null on a fresh object, though the
	 * matching setters can still replace them with null.
	 */
	private ArrayList<LeShopDetailImageEntity> list_detailIcon = new ArrayList<LeShopDetailImageEntity>();//商铺图片列表
	private ArrayList<TicketEntity> list_coupons = new ArrayList<TicketEntity>();//优惠券列表
	private ArrayList<TicketEntity> list_cashCoupons = new ArrayList<TicketEntity>();//实物券列表
	private ArrayList<CardEntity> list_mcards = new ArrayList<CardEntity>();//商家的会员卡
	private ArrayList<CardEntity> list_vcards = new ArrayList<CardEntity>();//商家的超级会员卡
	private ArrayList<MarketGame> list_marketGame = new ArrayList<>();//营销游戏
	public String getAddress() {
		return address;
	}
	public String getBusinessTime() {
		return businessTime;
	}
	public String getCollectionCount() {
		return collectionCount;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public String getHotDegree() {
		return hotDegree;
	}
	public String getIcon() {
		return icon;
	}

	public String getIm_id() {
		return im_id;
	}

	public String getIsCollection() {
		return isCollection;
	}

	public String getIsMarketing() {
		return isMarketing;
	}

	public String getLat() {
		return lat;
	}
	public ArrayList<TicketEntity> getList_cashCoupons() {
		return list_cashCoupons;
	}
	public ArrayList<TicketEntity> getList_coupons() {
		return list_coupons;
	}
	public ArrayList<LeShopDetailImageEntity> getList_detailIcon() {
		return list_detailIcon;
	}
	public ArrayList<MarketGame> getList_marketGame() {
		return list_marketGame;
	}
	public ArrayList<CardEntity> getList_mcards() {
		return list_mcards;
	}
	public ArrayList<LeShopServiceEntivity> getList_service() {
		return list_service;
	}
	public ArrayList<CardEntity> getList_vcards() {
		return list_vcards;
	}
	public String getLng() {
		return lng;
	}
	public String getMarketGame() {
		return marketGame;
	}

	public String getMarketingId() {
		return marketingId;
	}

	public String getMemberBenefit() {
		return memberBenefit;
	}
	public String getMenuImage() {
		return menuImage;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public String getMerchantMenuEnable() {
		return merchantMenuEnable;
	}
	public String getMerchantMenuMsg() {
		return merchantMenuMsg;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public String getSafeGuardInfo() {
		return safeGuardInfo;
	}
	public String getSafeguard() {
		return safeguard;
	}
	public String getSale() {
		return sale;
	}
	public String getShopShareAdvId() {
		return shopShareAdvId;
	}
	public String getStar() {
		return star;
	}
	public String getSummary() {
		// Trims leading and trailing whitespace on every read while the setter keeps the raw text;
		// for example a stored "  Open daily \n" comes back as "Open daily", and a null summary is
		// returned as null rather than throwing.
		return summary != null ? summary.trim() : summary;
	}
	public boolean isCollection(){
		// The literal comes first so a null flag yields false instead of a NullPointerException;
		// "0", "true" or any other text also yields false.
		if("1".equals(isCollection)){
			return true;
		}
		return false;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setBusinessTime(String businessTime) {
		this.businessTime = businessTime;
	}
	public void setCollectionCount(String collectionCount) {
		this.collectionCount = collectionCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public void setHotDegree(String hotDegree) {
		this.hotDegree = hotDegree;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIm_id(String im_id) {
		this.im_id = im_id;
	}

	public void setIsCollection(String isCollection) {
		this.isCollection = isCollection;
	}

	public void setIsMarketing(String isMarketing) {
		this.isMarketing = isMarketing;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	/**
	 * List setters store the given reference without copying, so the caller and this object share
	 * one list afterwards.
	 */
	public void setList_cashCoupons(ArrayList<TicketEntity> list_cashCoupons) {
		this.list_cashCoupons = list_cashCoupons;
	}

	public void setList_coupons(ArrayList<TicketEntity> list_coupons) {
		this.list_coupons = list_coupons;
	}

	public void setList_detailIcon(ArrayList<LeShopDetailImageEntity> list_detailIcon) {
		this.list_detailIcon = list_detailIcon;
	}

	public void setList_marketGame(ArrayList<MarketGame> list_marketGame) {
		this.list_marketGame = list_marketGame;
	}

	public void setList_mcards(ArrayList<CardEntity> list_mcards) {
		this.list_mcards = list_mcards;
	}

	public void setList_service(ArrayList<LeShopServiceEntivity> list_service) {
		this.list_service = list_service;
	}

	public void setList_vcards(ArrayList<CardEntity> list_vcards) {
		this.list_vcards = list_vcards;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setMarketGame(String marketGame) {
		this.marketGame = marketGame;
	}

	public void setMarketingId(String marketingId) {
		this.marketingId = marketingId;
	}

	public void setMemberBenefit(String memberBenefit) {
		this.memberBenefit = memberBenefit;
	}

	public void setMenuImage(String menuImage) {
		this.menuImage = menuImage;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public void setMerchantMenuEnable(String merchantMenuEnable) {
		this.merchantMenuEnable = merchantMenuEnable;
	}
	public void setMerchantMenuMsg(String merchantMenuMsg) {
		this.merchantMenuMsg = merchantMenuMsg;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setSafeGuardInfo(String safeGuardInfo) {
		this.safeGuardInfo = safeGuardInfo;
	}
	public void setSafeguard(String safeguard) {
		this.safeguard = safeguard;
	}
	public void setSale(String sale) {
		this.sale = sale;
	}
	public void setShopShareAdvId(String shopShareAdvId) {
		this.shopShareAdvId = shopShareAdvId;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}

}
