package com.zalnetia.weile.activity.location;

/**
 * 一次定位的结果: the coordinates and time of the fix, and what is known of the place (address,
 * province, city and district with their ids and division codes from the region database).
 * Fields stay empty while no fix has been made.
 */
public class LocationInfo {
	private double latitude;
	private double longitude;
	/** 定位时间，毫秒；0 表示还没有定位 */
	private long time;
	private String address = "";
	private String province = "";
	private String cityName = "";
	private String district = "";
	private String street = "";
	private String cityId = "";
	private String cityCode = "";
	private String regionId = "";
	private String regionCode = "";

	public boolean hasFix() {
		return time > 0;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * 纬度文本, "" while there is no fix.
	 */
	public String getLatitudeString() {
		return hasFix() ? String.valueOf(latitude) : "";
	}

	/**
	 * 经度文本, "" while there is no fix.
	 */
	public String getLongitudeString() {
		return hasFix() ? String.valueOf(longitude) : "";
	}

	/**
	 * 坐标文本 "纬度,经度", "" while there is no fix.
	 */
	public String getLocation() {
		return hasFix() ? latitude + "," + longitude : "";
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address == null ? "" : address;
	}

	/**
	 * 定位数据的描述文本, the address.
	 */
	public String getData() {
		return address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province == null ? "" : province;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCity() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName == null ? "" : cityName;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district == null ? "" : district;
	}

	/**
	 * 镇、街道
	 */
	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street == null ? "" : street;
	}

	/**
	 * 所在城市的编号
	 */
	public String getCityId() {
		return cityId;
	}

	/**
	 * 定位所在城市的编号 (sent as cityLId, beside the city the user chose)
	 */
	public String getCityLId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId == null ? "" : cityId;
	}

	/**
	 * 城市的行政区划代码, e.g. "350100"
	 */
	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode == null ? "" : cityCode;
	}

	/**
	 * 所在区县的编号
	 */
	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId == null ? "" : regionId;
	}

	/**
	 * 区县的行政区划代码, e.g. "350102"
	 */
	public String getRegionCode() {
		return regionCode;
	}

	/**
	 * 区县的行政区划代码 (adcode)
	 */
	public String getAdCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode == null ? "" : regionCode;
	}
}
