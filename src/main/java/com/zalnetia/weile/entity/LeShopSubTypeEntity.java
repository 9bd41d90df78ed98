/*
 * A second-level shop category: an id and a name set through setters, plus the public parentName
 * field.
 */
package com.zalnetia.weile.entity;

/**
 * 商铺的二级分类
 */
public class LeShopSubTypeEntity {
	/** 所属一级分类的名称 */
	public String parentName;

	/**
	 * The id and name are private with accessors, while parentName is public and written directly.
	 */
	private String classId; // 分类ID
	private String name; // 分类名称

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
