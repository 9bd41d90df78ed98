/*
 * A points-mall product filled through its setters and passed between screens by Java
 * serialization. With the serial warning suppressed and no explicit serialVersionUID, the JVM
 * derives the version from the class shape. Adding, removing or retyping a field therefore makes
 * older serialized copies unreadable.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 积分商城的商品（由 fastjson 解析，经 Intent 传递）
 */
@SuppressWarnings("serial")
public class IntegralProduct implements Serializable {
	private String id; // 商品ID
	private String title; // 商品名
	/**
	 * Kept as raw JSON text; any caller wanting the image list has to parse this string itself.
	 */
	private String imgs; // 图片列表（JSON 数组文本）
	/**
	 * price is an int while scorePrice is text, so the two are read and compared in different
	 * ways.
	 */
	private int price; // 积分价格
	private int number; // 数量
	/**
	 * Stock is text, not a number; any arithmetic on it needs parsing first.
	 */
	private String inventory; // 库存
	private String bills; // 话费面额（元）
	private String serviceProvoider; // 运营商
	private String scorePrice; // 所需积分

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getInventory() {
		return inventory;
	}

	public void setInventory(String inventory) {
		this.inventory = inventory;
	}

	public String getBills() {
		return bills;
	}

	public void setBills(String bills) {
		this.bills = bills;
	}

	public String getServiceProvoider() {
		return serviceProvoider;
	}

	public void setServiceProvoider(String serviceProvoider) {
		this.serviceProvoider = serviceProvoider;
	}

	public String getScorePrice() {
		return scorePrice;
	}

	public void setScorePrice(String scorePrice) {
		this.scorePrice = scorePrice;
	}

}
