/*
 * Reads one income or expense entry of a day from a JSONObject in the constructor and exposes it
 * read-only. Absent numeric fields become 0 and absent text fields become null.
 */
package com.zalnetia.weile.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某天收支明细中的一笔
 */
public class InComeDetailEntity {
	private int type; // 收支类型
	private String rewardAmount; // 金额（厘）
	private String rewaredItemName; // 收支项目名称

	public InComeDetailEntity(JSONObject json) throws JSONException {
		// optInt gives 0 when the key is missing or not numeric, so a type of 0 cannot be told
		// apart from a missing one.
		type = json.optInt("type");
		rewardAmount = optStr(json, "rewardAmount");
		rewaredItemName = optStr(json, "rewaredItemName");
	}

	/** 字段不存在或为 null 时返回 null */
	private static String optStr(JSONObject json, String key) throws JSONException {
		return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
	}

	public int getType() {
		return type;
	}

	public String getRewardAmount() {
		return rewardAmount;
	}

	public String getRewaredItemName() {
		return rewaredItemName;
	}

}
