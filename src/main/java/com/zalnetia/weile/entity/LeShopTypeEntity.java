/*
 * A first-level shop category with its icons, a selection flag and its second-level categories.
 * select is a mutable flag beside the server fields. subClass is created empty and then filled
 * through the list returned by getSubClass.
 */
package com.zalnetia.weile.entity;

import java.util.ArrayList;

/**
 * 商铺的一级分类
 */
public class LeShopTypeEntity {
	private String classId; // 分类ID
	private String name; // 分类名称
	private String normalImageUrl; // 图标
	private String selectedImageUrl; // 选中时的图标
	/**
	 * Starts false; setSelect changes it per object, so marking one item does not clear the
	 * others.
	 */
	private boolean select; // 是否选中
	private ArrayList<LeShopSubTypeEntity> subClass; // 二级分类

	/**
	 * Creating the list here means getSubClass never returns null for objects built with this
	 * constructor.
	 */
	public LeShopTypeEntity() {
		subClass = new ArrayList<LeShopSubTypeEntity>();
	}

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

	public String getNormalImageUrl() {
		return normalImageUrl;
	}

	public void setNormalImageUrl(String normalImageUrl) {
		this.normalImageUrl = normalImageUrl;
	}

	public void setSelectedImageUrl(String selectedImageUrl) {
		this.selectedImageUrl = selectedImageUrl;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Returns the live list; adding to it adds sub-categories to this object.
	 */
	public ArrayList<LeShopSubTypeEntity> getSubClass() {
		return subClass;
	}

}
