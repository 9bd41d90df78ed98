/*
 * Holds one region's numeric id and name, as read from the address_id and address_name columns by
 * the region queries; the empty constructor leaves the id at 0 and the name null.
 */
package com.zalnetia.weile.entity;

/**
 * 省/市/区中的一个地区
 */
public class AddressEntity {
	private int address_id; // 地区编号
	private String address_name; // 地区名称

	public AddressEntity() {
	}

	public AddressEntity(int address_id, String address_name) {
		this.address_id = address_id;
		this.address_name = address_name;
	}

	public int getAddress_id() {
		return address_id;
	}

	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}

	public String getAddress_name() {
		return address_name;
	}

	public void setAddress_name(String address_name) {
		this.address_name = address_name;
	}

}
