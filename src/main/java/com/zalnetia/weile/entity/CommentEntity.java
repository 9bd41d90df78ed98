/*
 * One goods comment, built directly from an org.json object. Missing or null string keys become
 * null, while a missing type or star becomes 0, which matches none of the listed star values.
 */
package com.zalnetia.weile.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条商品评论
 */
public class CommentEntity {
	private String gid; // 商品ID
	private String goodsName;
	private int type; // 评论类型，1 商品评论；4 类型缺少商品名时另行显示
	private String date;
	private String content;
	private int star; // 1 好评 2 中评 3 差评

	public CommentEntity(JSONObject json) throws JSONException {
		gid = optStr(json, "gid");
		goodsName = optStr(json, "goodsName");
		type = json.optInt("type");
		date = optStr(json, "date");
		content = optStr(json, "content");
		star = json.optInt("star");
	}

	/** 字段不存在或为 null 时返回 null */
	private static String optStr(JSONObject json, String key) throws JSONException {
		// Testing isNull first means a JSON null yields null rather than passing through
		// getString.
		return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
	}

	public String getGid() {
		return gid;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public int getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public int getStar() {
		return star;
	}

}
