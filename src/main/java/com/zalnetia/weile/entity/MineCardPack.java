/*
 * Groups the card pack by merchant: one instance carries a merchant's id, name, type and distance
 * text together with the list of CardPackEntity cards shown under that merchant.
 */
package com.zalnetia.weile.entity;

import java.util.ArrayList;

/**
 * 卡包里一个商家分组及其卡。
 */
public class MineCardPack {
    private String merchantId;
    private String merchantName;
    private String merchantType; // "2" 为连锁
    private String distance;
    /**
     * The getter returns this same list, not a copy, so changes made through it show up in the
     * pack; it stays null until setCardEntiys is called.
     */
    private ArrayList<CardPackEntity> cardEntiys;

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

    public String getMerchantType() {
        return merchantType;
    }

    public void setMerchantType(String merchantType) {
        this.merchantType = merchantType;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public ArrayList<CardPackEntity> getCardEntiys() {
        return cardEntiys;
    }

    public void setCardEntiys(ArrayList<CardPackEntity> cardEntiys) {
        this.cardEntiys = cardEntiys;
    }
}
