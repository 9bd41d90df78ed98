/*
 * Holds the profile being edited, collected field by field through setters and read back through
 * getters. Location is kept twice, as display text and as province, city and district ids.
 * setLocationInfo writes all four together. The int fields default to 0, so height and weight
 * start as unfilled, sex starts as 0, and the location ids start at 0 rather than -1. The modify
 * flag is only stored here: no other setter raises it, so code that edits a field must set it to
 * true itself.
 */
package com.zalnetia.weile.entity;

/**
 * 编辑中的个人资料。industry、post、education、monthlyincome、house、traffic、marry 存选项代码的文本；
 * sex 0 为男；height、weight 为 0 表示未填。modify 表示有未提交的修改。
 */
public class UserBasisInfoEntity {
    private String nickname;
    private String signature;
    private String birthday;
    /**
     * 0 means male and is also the default, so a fresh object reads as male until a value is set.
     */
    private int sex;
    private int height;
    private int weight;
    private String locaiton; // 所在地文字
    private int location_province_id;
    private int location_city_id;
    private int location_district_id;
    private String home; // 家乡
    private String industry;
    private String post;
    private String education;
    private String monthlyincome;
    private String house;
    private String traffic;
    private String marry;
    /**
     * False by default and changed only through setModify.
     */
    private boolean modify;

    /** 设置所在地：文字和省、市、区 id（没有的级别为 -1） */
    public void setLocationInfo(String location, int provinceId, int cityId, int districtId) {
        this.locaiton = location;
        this.location_province_id = provinceId;
        this.location_city_id = cityId;
        this.location_district_id = districtId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getLocaiton() {
        return locaiton;
    }

    public void setLocaiton(String locaiton) {
        this.locaiton = locaiton;
    }

    public int getLocation_province_id() {
        return location_province_id;
    }

    public void setLocation_province_id(int location_province_id) {
        this.location_province_id = location_province_id;
    }

    public int getLocation_city_id() {
        return location_city_id;
    }

    public void setLocation_city_id(int location_city_id) {
        this.location_city_id = location_city_id;
    }

    public int getLocation_district_id() {
        return location_district_id;
    }

    public void setLocation_district_id(int location_district_id) {
        this.location_district_id = location_district_id;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getMonthlyincome() {
        return monthlyincome;
    }

    public void setMonthlyincome(String monthlyincome) {
        this.monthlyincome = monthlyincome;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getTraffic() {
        return traffic;
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    public String getMarry() {
        return marry;
    }

    public void setMarry(String marry) {
        this.marry = marry;
    }

    public boolean isModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }
}
