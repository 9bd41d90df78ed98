package com.zalnetia.weile.cache;

/**
 * 一条缓存记录: its type, an optional key for detail entries, the content and the time it was
 * stored (milliseconds as text).
 */
public class CacheEntity {
	private CacheType type;
	private String key;
	private String content;
	private String time;

	public CacheType getType() {
		return type;
	}

	public void setType(CacheType type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
