/*
 * Builds one day of the income list from a JSONObject. It reads the date and week text, then turns
 * each element of the contentList array into an InComeDetailEntity through that class's JSON
 * constructor. The result is read-only after construction.
 */
package com.zalnetia.weile.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收支列表中一天的记录
 */
public class InComeListEntity {
	private String date; // 日期
	private String week; // 星期
	private List<InComeDetailEntity> contentList; // 当天的收支明细

	public InComeListEntity(JSONObject json) throws JSONException {
		date = optStr(json, "date");
		week = optStr(json, "week");
		// The list is always created, so getContentList never returns null; an absent or non-array
		// contentList leaves it empty.
		contentList = new ArrayList<InComeDetailEntity>();
		JSONArray array = json.optJSONArray("contentList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws JSONException when an element is not an object, and that
				// aborts the whole constructor rather than skipping the element.
				contentList.add(new InComeDetailEntity(array.getJSONObject(i)));
			}
		}
	}

	/** 字段不存在或为 null 时返回 null */
	private static String optStr(JSONObject json, String key) throws JSONException {
		return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
	}

	public String getDate() {
		return date;
	}

	public String getWeek() {
		return week;
	}

	public List<InComeDetailEntity> getContentList() {
		return contentList;
	}

}
