package com.zalnetia.weile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一个用户的公开资料，由 Gson 解析。sex 0 为男；oneCount 直接粉丝数，totalCount 粉丝总数。
 */
public class UserInformationEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String memberId;
    private String uuid; // 手机号
    private String nickName;
    private int sex;
    private int age;
    private String signature;
    private String icon;
    private String middleIconUrl;
    private String homeProvince;
    private String homeCity;
    private String regionId;
    private int oneCount;
    private int totalCount;
    private List<BorrowCard> cardList; // 可借的卡

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMiddleIconUrl() {
        return middleIconUrl;
    }

    public void setMiddleIconUrl(String middleIconUrl) {
        this.middleIconUrl = middleIconUrl;
    }

    public String getHomeProvince() {
        return homeProvince;
    }

    public void setHomeProvince(String homeProvince) {
        this.homeProvince = homeProvince;
    }

    public String getHomeCity() {
        return homeCity;
    }

    public void setHomeCity(String homeCity) {
        this.homeCity = homeCity;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public int getOneCount() {
        return oneCount;
    }

    public void setOneCount(int oneCount) {
        this.oneCount = oneCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<BorrowCard> getCardList() {
        return cardList;
    }

    public void setCardList(List<BorrowCard> cardList) {
        this.cardList = cardList;
    }
}
