/*
 * Holder for the coupon shown in the home popup. Every field is text, including the id and the
 * value, so nothing is parsed here, and any field may be null when the reply omits it.
 */
package com.zalnetia.weile.entity.gson;

/**
 * 首页活动弹窗里的免费券。
 */
public class HomeActivityDialogCouponGsonEntity {
    /**
     * The id is kept as text, so a caller that needs a number must parse it and handle null.
     */
    private String couponId;
    private String name;
    private String cardValue; // 面值，单位与 StringUtils.getAmout 一致
    private String logoUrl;
    private String rule; // 使用规则

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardValue() {
        return cardValue;
    }

    public void setCardValue(String cardValue) {
        this.cardValue = cardValue;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
