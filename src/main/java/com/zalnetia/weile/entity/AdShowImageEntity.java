package com.zalnetia.weile.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告详情中的一张图片（detailImages 数组的一项），缺少的图片为 null
 */
@SuppressWarnings("serial")
public class AdShowImageEntity implements Serializable {
	private String smallImage; // 小图
	private String bigImage; // 大图

	public AdShowImageEntity(JSONObject json) throws JSONException {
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
