/*
 * Plain bean for one shop order: a status index, totals as text, and its goods list.
 */
package com.zalnetia.weile.entity;

import java.util.List;

/**
 * 商城的一个订单；status 是状态名数组的下标。
 */
public class ShopOrderStatusEntity {
    /**
     * Callers must keep this within the status-name array's bounds before indexing.
     */
    private int status;
    /**
     * The order count and total price are held as text.
     */
    private String orderTotleNum;
    private String orderTotlePrice;
    /**
     * Null until set; nothing initialises it here.
     */
    private List<ShopOrderGoodEntity> goodList;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderTotleNum() {
        return orderTotleNum;
    }

    public void setOrderTotleNum(String orderTotleNum) {
        this.orderTotleNum = orderTotleNum;
    }

    public String getOrderTotlePrice() {
        return orderTotlePrice;
    }

    public void setOrderTotlePrice(String orderTotlePrice) {
        this.orderTotlePrice = orderTotlePrice;
    }

    public List<ShopOrderGoodEntity> getGoodList() {
        return goodList;
    }

    public void setGoodList(List<ShopOrderGoodEntity> goodList) {
        this.goodList = goodList;
    }
}
