/*
 * Holds the public profile fields that member list items share. The class is abstract but declares
 * no abstract methods, so it cannot be created directly and only serves as a base whose subclasses
 * add their own fields. All five fields are plain text set and read through accessors.
 */
package com.zalnetia.weile.entity;

/**
 * 列表中一个会员的公开资料（附近的人、粉丝共有的字段）。
 */
public abstract class MemberInfo {
    /**
     * memberId and memberNo are two separate values; setting one does not fill the other.
     */
    private String memberId;
    private String memberNo;
    private String nickName;
    private String signature;
    private String iconUrl;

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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
