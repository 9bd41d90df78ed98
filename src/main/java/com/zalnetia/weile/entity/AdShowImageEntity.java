/*
 * Parses one advertisement detail image entirely through LeShopDetailImageEntity's JSON
 * constructor, adding no fields of its own.
 */
package com.zalnetia.weile.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告详情中的一张图片（detailImages 数组的一项），与商铺详情图片一样分小图、大图，缺少的图片为 null
 */
@SuppressWarnings("serial")
public class AdShowImageEntity extends LeShopDetailImageEntity {

	public AdShowImageEntity(JSONObject json) throws JSONException {
		super(json);
	}

}
