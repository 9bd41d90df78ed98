/*
 * Holds the result of placing a specialty order: one order id plus one delivery record per
 * supplier, and the whole graph is Serializable so it can go into an Intent extra.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 特产下单后的订单：订单号和各供应商的配送单，由 fastjson 解析，随 Intent 传给支付页。
 */
public class OrderEntity_test implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderId;
    /**
     * Holds one entry per supplier; fastjson fills it through setProvider, so renaming the
     * accessor pair changes the key it expects.
     */
    private List<Provider> provider;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public List<Provider> getProvider() {
        return provider;
    }

    public void setProvider(List<Provider> provider) {
        this.provider = provider;
    }

    /**
     * 一个供应商的配送单。
     */
    public static class Provider implements Serializable {
        private static final long serialVersionUID = 1L;

        private String providerId;
        private String dispatchId; // 配送单号
        /**
         * Example: 8.5 means 8.50 yuan.
         */
        private double deliverFee; // 运费（元）
        private int status;

        public String getProviderId() {
            return providerId;
        }

        public void setProviderId(String providerId) {
            this.providerId = providerId;
        }

        public String getDispatchId() {
            return dispatchId;
        }

        public void setDispatchId(String dispatchId) {
            this.dispatchId = dispatchId;
        }

        public double getDeliverFee() {
            return deliverFee;
        }

        public void setDeliverFee(double deliverFee) {
            this.deliverFee = deliverFee;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
