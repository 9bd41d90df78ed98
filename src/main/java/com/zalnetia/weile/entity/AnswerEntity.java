package com.zalnetia.weile.entity;

/**
 * 问题的一个备选答案（由 Gson 从 answer 数组解析）
 */
public class AnswerEntity {
	private String id; // 答案标识
	private String name; // 答案内容

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
