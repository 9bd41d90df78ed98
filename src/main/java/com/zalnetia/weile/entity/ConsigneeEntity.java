/*
 * Holds the recipient fields shared by addresses and orders, which subclasses inherit with their
 * getters and setters. Province, city and county hold area ids rather than names. City or county
 * may be "-1" when that level is absent, and DeliveryAddressEntity skips such levels when it
 * builds its location text.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 收货人及收货地区：收货地址（DeliveryAddressEntity）与订单（OrderList）共有的字段
 */
public abstract class ConsigneeEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String persName; // 收货人
	private String persMobile; // 收货人手机
	private String province; // 省编号
	private String city; // 市编号，"-1" 表示无
	private String county; // 区县编号，"-1" 表示无

	public String getPersName() {
		return persName;
	}

	public void setPersName(String persName) {
		this.persName = persName;
	}

	public String getPersMobile() {
		return persMobile;
	}

	public void setPersMobile(String persMobile) {
		this.persMobile = persMobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}
}
