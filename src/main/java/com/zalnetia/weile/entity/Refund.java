/*
 * Holds one card refund record: merchant, card name and number, card type, three amounts, creation
 * time and state, with Gson filling the fields by name.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 一条卡券退款记录，由 Gson 解析。金额单位 1/1000 元；cardType 2 代金券，5 会员卡；refundState 1 退款中，2 已到账。
 */
public class Refund implements Serializable {
    /**
     * Fixed so that serialized records stay readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String merchantName;
    private String cardName;
    private String memberCardNo;
    /**
     * Defaults to 0 if the key is missing, which is neither of the described types.
     */
    private int cardType;
    /**
     * Example: cardPrice "50000" is 50 yuan; cardPrice, cardValue and refundAmout are all text, so
     * parse them, then divide by 1000.
     */
    private String cardPrice;
    private String cardValue;
    /**
     * The spelling is the JSON key Gson matches, so it must stay as written.
     */
    private String refundAmout;
    private String createTime;
    /**
     * Also defaults to 0 when absent, which is outside both described states.
     */
    private int refundState;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getMemberCardNo() {
        return memberCardNo;
    }

    public void setMemberCardNo(String memberCardNo) {
        this.memberCardNo = memberCardNo;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardPrice() {
        return cardPrice;
    }

    public void setCardPrice(String cardPrice) {
        this.cardPrice = cardPrice;
    }

    public String getCardValue() {
        return cardValue;
    }

    public void setCardValue(String cardValue) {
        this.cardValue = cardValue;
    }

    public String getRefundAmout() {
        return refundAmout;
    }

    public void setRefundAmout(String refundAmout) {
        this.refundAmout = refundAmout;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getRefundState() {
        return refundState;
    }

    public void setRefundState(int refundState) {
        this.refundState = refundState;
    }
}
