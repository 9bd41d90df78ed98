/*
 * Plain bean for the detail view of one merchant prize: description, cost, remaining stock and the
 * time window for claiming it. All values are text; nothing here compares dates or turns effectDay
 * into a deadline.
 */
package com.zalnetia.weile.entity;

/**
 * 商家积分奖品详情，由 Gson 解析。
 */
public class ScoreProductDetail {
    private String scoreProductName;
    private String scoreProductInfo;
    private String scoreCost; // 所需积分
    private String stock; // 剩余数量
    /**
     * Start and end of the validity window, stored as received text with no check that begin comes
     * before end.
     */
    private String effectTimeBegin;
    private String effectTimeEnd;
    /**
     * The day count is text; turning it and the exchange time into a claim deadline is left to the
     * caller.
     */
    private String effectDay; // 兑换后几天内领取

    public String getScoreProductName() {
        return scoreProductName;
    }

    public void setScoreProductName(String scoreProductName) {
        this.scoreProductName = scoreProductName;
    }

    public String getScoreProductInfo() {
        return scoreProductInfo;
    }

    public void setScoreProductInfo(String scoreProductInfo) {
        this.scoreProductInfo = scoreProductInfo;
    }

    public String getScoreCost() {
        return scoreCost;
    }

    public void setScoreCost(String scoreCost) {
        this.scoreCost = scoreCost;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getEffectTimeBegin() {
        return effectTimeBegin;
    }

    public void setEffectTimeBegin(String effectTimeBegin) {
        this.effectTimeBegin = effectTimeBegin;
    }

    public String getEffectTimeEnd() {
        return effectTimeEnd;
    }

    public void setEffectTimeEnd(String effectTimeEnd) {
        this.effectTimeEnd = effectTimeEnd;
    }

    public String getEffectDay() {
        return effectDay;
    }

    public void setEffectDay(String effectDay) {
        this.effectDay = effectDay;
    }
}
