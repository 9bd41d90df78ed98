/*
 * A delivery address parsed by Gson and passed by Intent, adding address details to the inherited
 * recipient and area ids. location is derived text: each setLocationData overload resolves every
 * id to a name through its own lookup and joins the names with single spaces.
 */
package com.zalnetia.weile.entity;

import android.text.TextUtils;

import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.db.AddressHelper;

/**
 * 收货地址（由 Gson 从 addressList 解析，经 Intent 传递）
 */
@SuppressWarnings("serial")
public class DeliveryAddressEntity extends ConsigneeEntity {
	private String addressId;
	private String postcode; // 邮编
	private String address; // 详细地址
	private int isDefault; // 1 默认地址
	private String location; // 省市区名称，空格分隔

	/**
	 * 由省、市、区县编号查出名称，拼成 location，例如 "广东省 深圳市 南山区"；编号为空或 "-1" 的一级跳过
	 */
	public void setLocationData(ActivityTracker tracker) {
		StringBuilder sb = new StringBuilder();
		String[] ids = { getProvince(), getCity(), getCounty() };
		for (String id : ids) {
			// isArea drops empty and "-1" ids before any lookup. An address with a province id and
			// city and county both "-1" therefore gives just the province name.
			if (isArea(id)) {
				append(sb, tracker.getAreaName(id));
			}
		}
		location = sb.toString();
	}

	/**
	 * 同上，名称经 AddressHelper 查询
	 */
	public void setLocationData(AddressHelper helper) {
		StringBuilder sb = new StringBuilder();
		String[] ids = { getProvince(), getCity(), getCounty() };
		for (String id : ids) {
			if (isArea(id)) {
				append(sb, helper.getNameById(id));
			}
		}
		location = sb.toString();
	}

	private static boolean isArea(String id) {
		return !TextUtils.isEmpty(id) && !"-1".equals(id);
	}

	/**
	 * Empty names are skipped, and a space is added only between names, so the result never has a
	 * leading, trailing or double space.
	 */
	private static void append(StringBuilder sb, String name) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		if (sb.length() > 0) {
			sb.append(' ');
		}
		sb.append(name);
	}

	public String getAddressId() {
		return addressId;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
