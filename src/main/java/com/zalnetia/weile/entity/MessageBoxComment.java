/*
 * The target of a "go and rate" message: the id to rate and the card type handed to the rating
 * page.
 */
package com.zalnetia.weile.entity;

/**
 * 消息盒子里"去评价"的目标：被评价的卡券 id 和评价页用的 cardType。
 */
public class MessageBoxComment {
    private String sourceId;
    /**
     * An int, so a missing value reads as 0.
     */
    private int cardType;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
