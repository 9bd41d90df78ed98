/*
 * Plain bean pairing one merchant's id with its display name, both as text, through getter and
 * setter pairs.
 */
package com.zalnetia.weile.entity;

/**
 * 服务列表中的一个商家入口。
 */
public class ServeEntity {
    private String merchantId;
    private String merchantName;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
