package com.zalnetia.weile.entity;

/**
 * 附近的人。distance 为米数的文本，sex "0" 为男。
 */
public class NearbyPeopleEntity {
    private String memberId;
    private String memberNo;
    private String nickName;
    private String sex;
    private String signature;
    private String distance;
    private String iconUrl;
    private String smallIconUrl;
    private String middleIconUrl;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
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
