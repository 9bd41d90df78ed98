/*
 * One shop in a list as a mutable bean. It is serializable so the whole list can be passed between
 * screens. Its numeric flags and text fields come in through the setters. categoryList is fixed at
 * construction: there is no setter for it, and callers add to the list returned by the getter.
 * With no explicit serialVersionUID, changing the fields changes the derived version and breaks
 * older serialized copies.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表中的一个乐商（商铺），可随列表经 Intent 传给地图页
 */
@SuppressWarnings("serial")
public class LeShopEntity implements Serializable {
	private String merchantId;
	private String name;
	private String icon;
	private String star; // 评分
	private String sales; // 销量
	private String address;
	private String desc; // 简介
	/**
	 * Kept as display text, so sorting by distance would need the number parsed back out of the
	 * string.
	 */
	private String distance; // 距离文字，如 "1.2km"
	/**
	 * Latitude and longitude are strings; map code has to parse them into doubles before use.
	 */
	private String lat; // 纬度
	private String lng; // 经度
	/**
	 * These five flags are ints in which 1 means present; any other value, including the default
	 * 0, counts as absent.
	 */
	private int coupon; // 有优惠券为 1
	private int cashCoupon; // 有现金券为 1
	private int mcard; // 有会员卡为 1
	private int vcard; // 有电子会员卡为 1
	private int safeguard; // 有保障为 1
	private List<String> categoryList; // 分类名称

	/**
	 * Starts with an empty list so getCategoryList is never null for objects built this way.
	 */
	public LeShopEntity() {
		categoryList = new ArrayList<String>();
	}

	/**
	 * Keeps the given list itself; passing null leaves categoryList null, and getCategoryList then
	 * returns null.
	 */
	public LeShopEntity(List<String> categoryList) {
		this.categoryList = categoryList;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public int getCoupon() {
		return coupon;
	}

	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public int getCashCoupon() {
		return cashCoupon;
	}

	public void setCashCoupon(int cashCoupon) {
		this.cashCoupon = cashCoupon;
	}

	public int getMcard() {
		return mcard;
	}

	public void setMcard(int mcard) {
		this.mcard = mcard;
	}

	public int getVcard() {
		return vcard;
	}

	public void setVcard(int vcard) {
		this.vcard = vcard;
	}

	public int getSafeguard() {
		return safeguard;
	}

	public void setSafeguard(int safeguard) {
		this.safeguard = safeguard;
	}

	/**
	 * Returns the live list, so adding to the result changes this shop's categories directly.
	 */
	public List<String> getCategoryList() {
		return categoryList;
	}

}
