/*
 * Extends the member data with sex, distance and two icon URLs for the nearby-people list.
 */
package com.zalnetia.weile.entity;

/**
 * 附近的人。distance 为米数的文本，sex "0" 为男。
 */
public class NearbyPeopleEntity extends MemberInfo {
    /**
     * Compared as a string, unlike PeopleNearlyEntity, where sex is an int.
     */
    private String sex;
    /**
     * Text, so "350" must be parsed to 350 before sorting or comparing.
     */
    private String distance;
    private String smallIconUrl;
    private String middleIconUrl;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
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
}
