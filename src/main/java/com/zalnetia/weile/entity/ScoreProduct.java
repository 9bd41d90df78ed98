/*
 * Plain serializable bean for one prize in a points catalogue, with text values and getter and
 * setter pairs only.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 积分商城/商家积分奖品列表中的一个奖品，由 Gson 解析；字段与奖品详情 ScoreProductDetail 同名。
 */
public class ScoreProduct implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String scoreProductId;
    private String scoreProductName;
    private String scoreCost; // 所需积分
    /**
     * The remaining count is text, so any zero or sold-out check must parse it first.
     */
    private String stock; // 剩余数量

    public String getScoreProductId() {
        return scoreProductId;
    }

    public void setScoreProductId(String scoreProductId) {
        this.scoreProductId = scoreProductId;
    }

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

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
