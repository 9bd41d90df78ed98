/*
 * Holds one store, either built empty and filled through setters or parsed from an org.json
 * object. The JSON constructor reads each text key through optText, so a missing key or a JSON
 * null leaves that field null. Longitude and latitude fall back to 0 instead. The class is
 * Serializable, so a whole instance can be written with Java serialization.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * 一家门店。从接口的门店对象解析，键为 storeId、name、address、phone、longitude、latitude、distance、regionId。
 */
public class Store implements Serializable {
    /**
     * Fixed serialization version id, so that instances written earlier stay readable while the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String address;
    private String phone;
    private double longitude;
    private double latitude;
    private String distance;
    private String regionId;

    public Store() {
    }

    public Store(JSONObject json) {
        // A null object leaves every field at its default: null text and 0 coordinates.
        if (json == null) {
            return;
        }
        id = optText(json, "storeId");
        name = optText(json, "name");
        address = optText(json, "address");
        phone = optText(json, "phone");
        // optDouble with default 0 also gives 0 when the value is not a number, so a real 0 cannot
        // be told apart from a missing coordinate.
        longitude = json.optDouble("longitude", 0);
        latitude = json.optDouble("latitude", 0);
        distance = optText(json, "distance");
        regionId = optText(json, "regionId");
    }

    /** 键不存在或值为 null 时返回 null（MineBankCardEntity 也用） */
    static String optText(JSONObject json, String key) {
        // Checking has and isNull first matters, because optString alone would return "" for a
        // missing key and the text "null" for a JSON null.
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }
}
