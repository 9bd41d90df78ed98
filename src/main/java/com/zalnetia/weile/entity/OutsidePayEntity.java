/*
 * Holds the reply from creating an external payment, and fastjson fills it through the setters.
 */
package com.zalnetia.weile.entity;

/**
 * 外部支付（支付宝、微信、银联）下单的应答，由 fastjson 解析：订单号、应付金额（元）和银联的交易流水号 tn。
 */
public class OutsidePayEntity {
    private String orderId;
    /**
     * Text in yuan, such as "9.90", so parse it before any arithmetic.
     */
    private String payprice;
    /**
     * Null when the reply has no tn key.
     */
    private String tn;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayprice() {
        return payprice;
    }

    public void setPayprice(String payprice) {
        this.payprice = payprice;
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }
}
