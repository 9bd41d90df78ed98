/*
 * Builds the income and fan statistics from a server JSON object in the constructor and exposes
 * them read-only. Numeric fields use optLong and optInt, so a missing or non-numeric field becomes
 * 0 instead of failing.
 */
package com.zalnetia.weile.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页/设置页显示的用户收益与粉丝统计
 */
public class HomePageUserInfoEntity {
	private long lastDayIncome; // 昨日收益（厘）
	private long historyBalance; // 累计收益（厘）
	private long currentBalance; // 当前余额（厘）
	private int lastDayFanCount; // 昨日新增粉丝
	private int directFanCount; // 直接粉丝数
	private int inDirectFanCount; // 间接粉丝数
	private String scoreBalance; // 积分余额

	public HomePageUserInfoEntity(JSONObject json) throws JSONException {
		lastDayIncome = json.optLong("lastDayIncome");
		historyBalance = json.optLong("historyBalance");
		currentBalance = json.optLong("currentBalance");
		lastDayFanCount = json.optInt("lastDayFanCount");
		directFanCount = json.optInt("directFanCount");
		inDirectFanCount = json.optInt("inDirectFanCount");
		// scoreBalance goes through optStr so a missing or JSON-null value stays null rather than
		// turning into 0 or the text "null".
		scoreBalance = optStr(json, "scoreBalance");
	}

	/** 字段不存在或为 null 时返回 null */
	private static String optStr(JSONObject json, String key) throws JSONException {
		// has() and isNull() are checked first, so getString, which throws when the key is absent,
		// is only reached for a present value.
		return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
	}

	public long getLastDayIncome() {
		return lastDayIncome;
	}

	public long getHistoryBalance() {
		return historyBalance;
	}

	public long getCurrentBalance() {
		return currentBalance;
	}

	public int getLastDayFanCount() {
		return lastDayFanCount;
	}

	public int getDirectFanCount() {
		return directFanCount;
	}

	public int getInDirectFanCount() {
		return inDirectFanCount;
	}

	public String getScoreBalance() {
		return scoreBalance;
	}

}
