/*
 * Carries the card holder's id, name, age, sex code and avatar url between screens. Its fields are
 * all Strings and ints and it is Serializable, so it can be put into an Intent extra whole. An
 * unset sex stays 0, which means male.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 借卡请求中卡片持有人的信息，经 Intent 传递
 */
@SuppressWarnings("serial")
public class BorrowUserInfo implements Serializable {
	private String userId;
	private String name;
	private int age;
	private int sex; // 0 男 1 女
	private String url; // 头像地址

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
