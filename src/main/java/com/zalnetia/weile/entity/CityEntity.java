/*
 * One region of a city, held as an id and a name. The no-argument constructor leaves region_id at
 * 0 and region_name null until the setters run.
 */
package com.zalnetia.weile.entity;

/**
 * 城市下的一个区域
 */
public class CityEntity {
	private int region_id; // 地区编号
	private String region_name; // 地区名称

	public CityEntity() {
	}

	public CityEntity(int region_id, String region_name) {
		this.region_id = region_id;
		this.region_name = region_name;
	}

	public int getRegion_id() {
		return region_id;
	}

	public void setRegion_id(int region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

}
