/*
 * Reads the detail of one income or expense record from a JSONObject in the constructor and offers
 * only getters. Every text field goes through optStr, so a missing or JSON-null key becomes Java
 * null. The numeric type becomes 0 when absent.
 */
package com.zalnetia.weile.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔收支的详情
 */
public class InComeListDetailEntity {
	private String flowid; // 流水号
	private int type; // 1 收入 2 支出
	private String amount; // 金额（厘）
	private String payWay; // 支付方式
	private String date;
	private String balance; // 余额

	public InComeListDetailEntity(JSONObject json) throws JSONException {
		flowid = optStr(json, "flowid");
		// Unlike the text fields, type never ends up null: a missing or non-numeric value reads as
		// 0, which is neither the income (1) nor the expense (2) value.
		type = json.optInt("type");
		amount = optStr(json, "amount");
		payWay = optStr(json, "payWay");
		date = optStr(json, "date");
		balance = optStr(json, "balance");
	}

	/** 字段不存在或为 null 时返回 null */
	private static String optStr(JSONObject json, String key) throws JSONException {
		// has and isNull are tested before getString, so a JSON null yields Java null instead of
		// reaching getString.
		return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
	}

	public String getFlowid() {
		return flowid;
	}

	public int getType() {
		return type;
	}

	public String getAmount() {
		return amount;
	}

	public String getPayWay() {
		return payWay;
	}

	public String getDate() {
		return date;
	}

	public String getBalance() {
		return balance;
	}

}
