/*
 * One points-mall redemption order, filled by fastjson through its setters and made serializable
 * with a fixed version. It holds the order number and time, the points spent, a numeric state, the
 * ordered products as raw JSON text, and receiver and shipping details. Only state is numeric;
 * everything else is text, including the points total.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 积分商城的一个兑换订单，由 fastjson 解析。
 */
public class MemberScoreOrder implements Serializable {
    /**
     * A fixed version keeps serialized copies readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String orderNo;
    private String createTime;
    /**
     * The points total is text; adding up several orders needs each value parsed first.
     */
    private String orderTotalPrice; // 消耗的积分
    /**
     * An int, so a missing state reads as 0, which is neither of the two values listed.
     */
    private int state; // 2 已发货，3 已收货
    /**
     * Stored unparsed; callers must decode this JSON themselves to list the products.
     */
    private String products; // 商品列表的 JSON 文本
    private String receiverName;
    private String receiverTel;
    private String receiverAddr;
    /**
     * The courier code and tracking number together identify a shipment; either may be null before
     * it ships.
     */
    private String logisticsCode; // 快递公司代码
    private String logisticsNo; // 快递单号

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrderTotalPrice() {
        return orderTotalPrice;
    }

    public void setOrderTotalPrice(String orderTotalPrice) {
        this.orderTotalPrice = orderTotalPrice;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverTel() {
        return receiverTel;
    }

    public void setReceiverTel(String receiverTel) {
        this.receiverTel = receiverTel;
    }

    public String getReceiverAddr() {
        return receiverAddr;
    }

    public void setReceiverAddr(String receiverAddr) {
        this.receiverAddr = receiverAddr;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public String getLogisticsNo() {
        return logisticsNo;
    }

    public void setLogisticsNo(String logisticsNo) {
        this.logisticsNo = logisticsNo;
    }
}
