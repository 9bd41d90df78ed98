/*
 * Holds the description of one cached request: a RequestType plus title, subtitle and url strings.
 * Each field is set and read independently, with no checks, and stays null until it is set.
 */
package com.zalnetia.weile.cache;

public class RequestInfo {

	private RequestType type;
	private String title;
	private String subtitle;
	private String url;

	public RequestType getType() {
		return type;
	}

	public void setType(RequestType type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
