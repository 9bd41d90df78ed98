/*
 * Holds a friend who has the same card or voucher: member number, nickname, gender and head image
 * URL.
 */
package com.zalnetia.weile.entity;

/**
 * 持有同一张卡券的好友。gender 0 为女。
 */
public class PossessFriend {
    private String memberNo;
    private String memberNickName;
    /**
     * Here 0 means female, the reverse of the sex fields elsewhere in this package, and an unset
     * field also defaults to 0.
     */
    private int gender;
    private String headImgUrl;

    public String getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }
}
