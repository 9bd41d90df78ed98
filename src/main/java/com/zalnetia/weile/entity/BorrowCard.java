/*
 * Serializable holder for one card and its lending details: ids, name, number, type codes, a
 * lending flag, a recovery time, descriptive text and a background image address. Every value,
 * including isLend and recoverTime, is kept as a String, so callers compare or parse them
 * themselves. Serializable allows the whole object to be written with Java serialization, for
 * example as an Intent extra.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

public class BorrowCard implements Serializable {
    private String borrowContent;
    private String cardId;
    private String cardMemberId;
    private String cardName;
    private String cardNo;
    private String cardType;
    private String isLend;
    private String recoverTime;
    private String type;
    private String bgImgUrl;

    /**
     * All fields start null and nothing is validated, so any getter can return null until its
     * setter has run.
     */
    public BorrowCard() {
    }

    public String getBgImgUrl() {
        return bgImgUrl;
    }

    public void setBgImgUrl(String bgImgUrl) {
        this.bgImgUrl = bgImgUrl;
    }

    public String getBorrowContent() {
        return borrowContent;
    }

    public void setBorrowContent(String borrowContent) {
        this.borrowContent = borrowContent;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardMemberId() {
        return cardMemberId;
    }

    public void setCardMemberId(String cardMemberId) {
        this.cardMemberId = cardMemberId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Returns the raw flag text; its encoding is not interpreted here.
     */
    public String getIsLend() {
        return isLend;
    }

    public void setIsLend(String isLend) {
        this.isLend = isLend;
    }

    public String getRecoverTime() {
        return recoverTime;
    }

    public void setRecoverTime(String recoverTime) {
        this.recoverTime = recoverTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
