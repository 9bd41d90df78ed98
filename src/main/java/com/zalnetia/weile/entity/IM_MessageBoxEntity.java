/*
 * Plain holder for one message-box entry with an id, content text and time text; callers set every
 * value, and nothing here parses or formats them.
 */
package com.zalnetia.weile.entity;

/**
 * 消息盒子中的一条（系统）消息
 */
public class IM_MessageBoxEntity {
	private long id;
	private String content;
	private String time; // 时间

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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
