package com.zalnetia.weile.task;

/**
 * 搜索参数, e.g. the "filter" text
 */
public class SearchParams extends TaskParams {

	public void put(String key, Object value) {
		putParam(key, value);
	}
}
