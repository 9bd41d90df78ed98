/*
 * Serializable row of the home recommendation list, describing a shop and its main card. Every
 * field is text, and getMerchantCountAsInt is the only parsing the class does. Flags such as type
 * and marketGame are compared as text, and card fields may be empty when the shop sells no card.
 * Numeric fields such as price, cardValue and saleCount must be parsed by the caller before any
 * arithmetic.
 */
package com.zalnetia.weile.entity.gson;

import java.io.Serializable;

/**
 * 首页推荐列表中的一个乐店及其主推卡券。
 */
public class HomeLeShopGsonEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String merchantId;
    private String merchantName;
    private String icon;
    private String distance;
    private String activityName;
    private String marketGame; // "1" 表示有营销游戏
    private String cardId; // 为空表示本店暂无卡券销售
    private String cardName;
    private String type; // 卡券类型，"1" 时显示优惠标记
    private String price; // 售价
    private String cardValue; // 面值
    private String saleCount; // 持有人数
    /**
     * preferentialType and preferentialFlage are passed through as text, unread by anything in
     * this class.
     */
    private String preferentialType;
    private String preferentialFlage;
    private String merchantCount; // 卡券通用的门店数

    /**
     * 通用门店数转为整数；为空或不是数字时返回 0。
     */
    public int getMerchantCountAsInt() {
        // An absent count is treated as zero rather than an error.
        if (merchantCount == null) {
            return 0;
        }
        try {
            // Trims first, so " 3 " gives 3. Decimals, empty text and values beyond int range all
            // throw NumberFormatException: "3.0", "" and "99999999999" each give 0.
            return Integer.parseInt(merchantCount.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getMarketGame() {
        return marketGame;
    }

    public void setMarketGame(String marketGame) {
        this.marketGame = marketGame;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCardValue() {
        return cardValue;
    }

    public void setCardValue(String cardValue) {
        this.cardValue = cardValue;
    }

    public String getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(String saleCount) {
        this.saleCount = saleCount;
    }

    public String getPreferentialType() {
        return preferentialType;
    }

    public void setPreferentialType(String preferentialType) {
        this.preferentialType = preferentialType;
    }

    public String getPreferentialFlage() {
        return preferentialFlage;
    }

    public void setPreferentialFlage(String preferentialFlage) {
        this.preferentialFlage = preferentialFlage;
    }

    public String getMerchantCount() {
        return merchantCount;
    }

    public void setMerchantCount(String merchantCount) {
        this.merchantCount = merchantCount;
    }
}
