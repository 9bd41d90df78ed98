/*
 * Carries one card's refundable amounts as plain bean properties, read and written only through
 * getter and setter pairs. The amounts stay as text, so anyone summing cash and lebi must parse
 * them first; nothing here checks their format.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 卡券可退金额，由 Gson 解析：退回现金 cash 和乐币 lebi（单位 1/1000 元）。cardType 2 为代金券，否则为会员卡。
 */
public class RefundMoney implements Serializable {
    /**
     * A fixed version id keeps stored or passed instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String memberCardId;
    private String cardNo;
    private int cardType;
    private String cash;
    private String lebi;

    public String getMemberCardId() {
        return memberCardId;
    }

    public void setMemberCardId(String memberCardId) {
        this.memberCardId = memberCardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getLebi() {
        return lebi;
    }

    public void setLebi(String lebi) {
        this.lebi = lebi;
    }
}
