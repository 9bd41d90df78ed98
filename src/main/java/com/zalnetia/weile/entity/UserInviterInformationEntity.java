/*
 * Holds the inviter's profile, read from an org.json response by setJsonData, with plain getters
 * and setters. setJsonData overwrites every field on each call, so a field absent from the new
 * object becomes null or 0 rather than keeping an earlier value. Text keys go through optText,
 * which gives null for a missing key or a JSON null. The two fan counts go through optInteger and
 * stay Integer, so null can stand for unknown. Several keys map to differently named fields, for
 * example nickName to user_name and homeProvince to provinceID.
 */
package com.zalnetia.weile.entity;

import org.json.JSONObject;

/**
 * 我的邀请人的资料。setJsonData 从应答读取，键为：state、memberNo、nickName、sex、signature、iconUrl、
 * smallIconUrl、middleIconUrl、homeProvince、homeCity、regionId、directFanCount、inDrectFanCount。
 * state 为 1 表示取到了资料；省市区 id 和粉丝数缺省为 null。
 */
public class UserInviterInformationEntity {
    private int state;
    private String memberNo;
    private String user_name;
    private int user_sex; // 0 为男
    private String user_signature;
    private String user_image;
    private String smallIconUrl;
    private String middleIconUrl;
    private String provinceID;
    private String cityID;
    private String regionID;
    private Integer directFanCount;
    private Integer inDrectFanCount;

    public void setJsonData(JSONObject json) {
        if (json == null) {
            return;
        }
        // optInt gives 0 when state is missing or not a number, so such a response reads as not
        // fetched, since only 1 means the data was found.
        state = json.optInt("state");
        memberNo = optText(json, "memberNo");
        user_name = optText(json, "nickName");
        // A missing or unreadable sex also becomes 0, the same value as male.
        user_sex = json.optInt("sex");
        user_signature = optText(json, "signature");
        user_image = optText(json, "iconUrl");
        smallIconUrl = optText(json, "smallIconUrl");
        middleIconUrl = optText(json, "middleIconUrl");
        provinceID = optText(json, "homeProvince");
        cityID = optText(json, "homeCity");
        regionID = optText(json, "regionId");
        directFanCount = optInteger(json, "directFanCount");
        inDrectFanCount = optInteger(json, "inDrectFanCount");
    }

    /**
     * Same rule as in Store: has and isNull are checked first so that a missing key or a JSON null
     * becomes null instead of "" or "null".
     */
    private static String optText(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /**
     * Any failure from getInt is caught and turned into null, so a malformed count such as "abc"
     * looks the same as a missing one. A count sent as the text "12" is still read as 12.
     */
    private static Integer optInteger(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        try {
            return Integer.valueOf(json.getInt(key));
        } catch (Exception e) {
            return null;
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(int user_sex) {
        this.user_sex = user_sex;
    }

    public String getUser_signature() {
        return user_signature;
    }

    public void setUser_signature(String user_signature) {
        this.user_signature = user_signature;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public void setSmallIconUrl(String smallIconUrl) {
        this.smallIconUrl = smallIconUrl;
    }

    public String getMiddleIconUrl() {
        return middleIconUrl;
    }

    public void setMiddleIconUrl(String middleIconUrl) {
        this.middleIconUrl = middleIconUrl;
    }

    public String getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getRegionID() {
        return regionID;
    }

    public void setRegionID(String regionID) {
        this.regionID = regionID;
    }

    public Integer getDirectFanCount() {
        return directFanCount;
    }

    public void setDirectFanCount(Integer directFanCount) {
        this.directFanCount = directFanCount;
    }

    public Integer getInDrectFanCount() {
        return inDrectFanCount;
    }

    public void setInDrectFanCount(Integer inDrectFanCount) {
        this.inDrectFanCount = inDrectFanCount;
    }
}
