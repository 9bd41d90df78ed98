/*
 * Describes one stored-value member card that can pay an order; Gson fills the fields by name, and
 * the object is Serializable so it can be passed whole.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 可用于支付的储值会员卡，由 Gson 解析。amount 为余额，单位 1/1000 元；isLent 为 "1" 表示外借中。
 */
public class PayStoreCardEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Its spelling is the JSON key, so it must stay as written for Gson to fill it.
     */
    private String memeberCardId;
    private String vcardId;
    private String name;
    private String showVcardsNo; // 显示用卡号
    /**
     * Example: "100000" is 100 yuan; because it is text, parse it and divide by 1000 before
     * showing.
     */
    private String amount;
    /**
     * A text flag: "1".equals(isLent) is true only when the card is lent, and it also handles
     * null.
     */
    private String isLent;

    public String getMemeberCardId() {
        return memeberCardId;
    }

    public void setMemeberCardId(String memeberCardId) {
        this.memeberCardId = memeberCardId;
    }

    public String getVcardId() {
        return vcardId;
    }

    public void setVcardId(String vcardId) {
        this.vcardId = vcardId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowVcardsNo() {
        return showVcardsNo;
    }

    public void setShowVcardsNo(String showVcardsNo) {
        this.showVcardsNo = showVcardsNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getIsLent() {
        return isLent;
    }

    public void setIsLent(String isLent) {
        this.isLent = isLent;
    }
}
