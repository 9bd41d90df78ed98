/*
 * Tracks named completion flags in a map and checks two things: whether every flag is true, and
 * whether the number of distinct flags equals a fixed expected count.
 */
package com.zalnetia.weile.activity.leshop;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 标明相关属性已完成的标记器
 * */
public class CompletionTracker {
	/**
	 * Each flag name maps to its done state; a repeated name overwrites its entry, so the map size
	 * counts distinct names.
	 */
	private Map<String, Boolean> flags;
	private int expectedCount;

	public CompletionTracker(int expectedCount, String... flags) {
		super();
		this.flags = new HashMap<String, Boolean>();
		if (expectedCount <= 0) {
			throw new RuntimeException("个数必须大于0");
		}
		this.expectedCount = expectedCount;
		if (flags != null && flags.length > 0) {
			for (String flag : flags) {
				this.flags.put(flag, false);
			}
		}
	}

	public void clear() {
		flags.clear();
	}

	public synchronized void setFlag(String flag, boolean isDone) {
		flags.put(flag, isDone);
	}

	/**
	 * Returns true when the map is empty, so callers pair this with isCountReached.
	 */
	public boolean isAllDone() {
		Set<String> keys = flags.keySet();
		boolean isAll = false;
		
		for (String flag : keys) {
			if (!flags.get(flag)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * The count must match exactly; for example, with an expected count of 2, three distinct flags
	 * also give false.
	 */
	public boolean isCountReached() {
		if (flags.size() == expectedCount) {
			return true;
		}else {
			return false;
		}
	}
}
