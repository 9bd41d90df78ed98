package com.zalnetia.weile.entity;

/**
 * 答题结果中的一项（由 Gson 解析）
 */
public class AnswerResultItem {
	private String answer; // 答案标识

	public String getAnswer() {
		return answer;
	}

}
