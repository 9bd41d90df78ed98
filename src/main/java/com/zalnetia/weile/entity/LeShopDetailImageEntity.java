/*
 * One image of a shop's detail, built either from two given paths or from a JSONObject. The JSON
 * constructor maps a missing or JSON-null key to null, so either image may be absent. It travels
 * by Java serialization with a JVM-derived version, so changing the fields breaks older serialized
 * copies.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商铺详情中的一张图片（detailIcon 数组的一项），缺少的图片为 null
 */
@SuppressWarnings("serial")
public class LeShopDetailImageEntity implements Serializable {
	private String smallImage; // 小图
	private String bigImage; // 大图

	/**
	 * Stores both values as given, null included.
	 */
	public LeShopDetailImageEntity(String smallImage, String bigImage) {
		this.smallImage = smallImage;
		this.bigImage = bigImage;
	}

	/**
	 * Each key is read on its own, so a JSON item with only one of the two images gives one
	 * non-null field.
	 */
	public LeShopDetailImageEntity(JSONObject json) throws JSONException {
		smallImage = optStr(json, "smallImage");
		bigImage = optStr(json, "bigImage");
	}

	/** 字段不存在或为 null 时返回 null */
	private static String optStr(JSONObject json, String key) throws JSONException {
		return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public String getBigImage() {
		return bigImage;
	}

}
