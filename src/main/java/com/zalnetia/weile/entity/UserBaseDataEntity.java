/*
 * Summary counts for the profile page, filled by Gson through the private fields. Counts are kept
 * as strings and start at "0", so a response that omits a key still leaves a value to show.
 * totleMoney and productOrderType have no default and stay null when absent.
 * getTextByproductOrderType turns productOrderType into a status label.
 */
package com.zalnetia.weile.entity;

/**
 * "我的"页的汇总数据，由 Gson 解析。计数为文本，缺省为 "0"。
 * productOrderType 是特产订单数所对应的订单状态，取值同特产订单的 status。
 */
public class UserBaseDataEntity {
    private String totleMoney;
    private String collectTotalCount = "0";
    private String scoreBalance = "0";
    private String createCardOrderCount = "0"; // 待付款的卡券订单
    private String acceptMenuOrderCount = "0"; // 待收货的外卖订单
    private String productOrderCount = "0";
    private String productOrderType;

    /** 特产订单状态的文字，未知状态返回 "" */
    public String getTextByproductOrderType() {
        // Putting the literal first avoids a NullPointerException when productOrderType is null;
        // null falls through to "". Both "2" and "8" map to the same label: "8" gives "待发货", while
        // "3" or "5" give "".
        if ("1".equals(productOrderType)) {
            return "待付款";
        } else if ("7".equals(productOrderType)) {
            return "付款中";
        } else if ("2".equals(productOrderType) || "8".equals(productOrderType)) {
            return "待发货";
        } else if ("4".equals(productOrderType)) {
            return "待收货";
        } else if ("6".equals(productOrderType)) {
            return "已完成";
        }
        return "";
    }

    public String getTotleMoney() {
        return totleMoney;
    }

    public void setTotleMoney(String totleMoney) {
        this.totleMoney = totleMoney;
    }

    public String getCollectTotalCount() {
        return collectTotalCount;
    }

    public void setCollectTotalCount(String collectTotalCount) {
        this.collectTotalCount = collectTotalCount;
    }

    public String getScoreBalance() {
        return scoreBalance;
    }

    public void setScoreBalance(String scoreBalance) {
        this.scoreBalance = scoreBalance;
    }

    public String getCreateCardOrderCount() {
        return createCardOrderCount;
    }

    public void setCreateCardOrderCount(String createCardOrderCount) {
        this.createCardOrderCount = createCardOrderCount;
    }

    public String getAcceptMenuOrderCount() {
        return acceptMenuOrderCount;
    }

    public void setAcceptMenuOrderCount(String acceptMenuOrderCount) {
        this.acceptMenuOrderCount = acceptMenuOrderCount;
    }

    public String getProductOrderCount() {
        return productOrderCount;
    }

    public void setProductOrderCount(String productOrderCount) {
        this.productOrderCount = productOrderCount;
    }

    public String getProductOrderType() {
        return productOrderType;
    }

    public void setProductOrderType(String productOrderType) {
        this.productOrderType = productOrderType;
    }
}
