package com.zalnetia.weile.cache;

/**
 * 一条缓存数据, as CacheManager stores it: the key is kept as the title, the content as the
 * subtitle and the save date as the url of the RequestInfo.
 */
public class CacheEntry extends RequestInfo {

	public CacheEntry() {
	}

	public CacheEntry(CacheKey type, String key, String content, String date) {
		setType(type.toRequestType());
		setTitle(key);
		setSubtitle(content);
		setUrl(date);
	}

	/**
	 * Copies a stored record.
	 */
	public CacheEntry(RequestInfo info) {
		setType(info.getType());
		setTitle(info.getTitle());
		setSubtitle(info.getSubtitle());
		setUrl(info.getUrl());
	}

	public void setType(CacheType type) {
		setType(RequestType.valueOf(type.name()));
	}

	public String getContent() {
		return getSubtitle();
	}

	public void setContent(String content) {
		setSubtitle(content);
	}

	/**
	 * 缓存的内容
	 */
	public String getData() {
		return getSubtitle();
	}

	public void setDate(String date) {
		setUrl(date);
	}
}
