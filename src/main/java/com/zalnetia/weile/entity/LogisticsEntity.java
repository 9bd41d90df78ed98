/*
 * A logistics company as a mutable bean: an id, its name and the pinyin of that name.
 */
package com.zalnetia.weile.entity;

/**
 * 一家物流公司
 */
public class LogisticsEntity {
	private String id;
	private String logisticeString; // 物流公司名称
	/**
	 * The pinyin lets companies be sorted or grouped by sound rather than by Chinese characters.
	 */
	private String pingying; // 名称的拼音

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogisticeString() {
		return logisticeString;
	}

	public void setLogisticeString(String logisticeString) {
		this.logisticeString = logisticeString;
	}

	public String getPingying() {
		return pingying;
	}

	public void setPingying(String pingying) {
		this.pingying = pingying;
	}

}
