/*
 * One image of a post in up to three sizes. The constructor reads it from a JSON object, and the
 * object is passed by Intent as Serializable.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态中的一张图片（images 数组的一项），缺少的尺寸为 null
 */
@SuppressWarnings("serial")
public class FriendTrendImageEntity implements Serializable {
	private String smallImage; // 小图
	private String middleImage; // 中图
	private String bigImage; // 大图

	public FriendTrendImageEntity(JSONObject json) throws JSONException {
		smallImage = optStr(json, "smallImage");
		middleImage = optStr(json, "middleImage");
		bigImage = optStr(json, "bigImage");
	}

	/** 字段不存在或为 null 时返回 null */
	private static String optStr(JSONObject json, String key) throws JSONException {
		// A size that is present but JSON null is treated like a missing one, so callers choose a
		// fallback size by testing for null.
		return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public String getMiddleImage() {
		return middleImage;
	}

	public String getBigImage() {
		return bigImage;
	}

}
