/*
 * String-keyed map of task inputs: getParam returns null for an absent key, and putParam replaces
 * an earlier value.
 */
package com.zalnetia.weile.task;

import java.util.HashMap;

/**
 * 异步处理参数
 * 
 */
public class TaskParams {

	private HashMap<String, Object> values = null;

	public TaskParams() {
		super();
		this.values = new HashMap<String, Object>();
	}

	public Object getParam(String key) {
		return this.values.get(key);
	}

	public void putParam(String key, Object value) {
		this.values.put(key, value);
	}

}
