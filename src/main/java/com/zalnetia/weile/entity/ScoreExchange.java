/*
 * Holds the outcome of one points exchange as three text properties with plain accessors; nothing
 * here parses the cost or the deadline, so their format is whatever the response carries.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 积分兑换奖品的结果，由 Gson 解析。
 */
public class ScoreExchange implements Serializable {
    /**
     * A fixed version id keeps serialized instances compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String scoreProductName;
    private String scoreCost; // 花费的积分
    private String effectTimeEnd; // 领取截止时间

    public String getScoreProductName() {
        return scoreProductName;
    }

    public void setScoreProductName(String scoreProductName) {
        this.scoreProductName = scoreProductName;
    }

    public String getScoreCost() {
        return scoreCost;
    }

    public void setScoreCost(String scoreCost) {
        this.scoreCost = scoreCost;
    }

    public String getEffectTimeEnd() {
        return effectTimeEnd;
    }

    public void setEffectTimeEnd(String effectTimeEnd) {
        this.effectTimeEnd = effectTimeEnd;
    }
}
