/*
 * Holder for the popup decision: a show flag, the merchant it belongs to and the nested coupon.
 * The class itself enforces nothing, so the caller must check the flag, the coupon and the
 * merchant id before showing anything.
 */
package com.zalnetia.weile.entity.gson;

/**
 * 首页活动弹窗数据：showDailog 为 "1" 且有券和商家 id 时才弹出。
 */
public class HomeActivityDialogGsonEntity {
    /**
     * The spelling showDailog is kept because the field name must match the incoming key; it is a
     * text flag, so compare it with "1".
     */
    private String showDailog;
    private String merchantId;
    private String merchantName;
    private HomeActivityDialogCouponGsonEntity coupon;

    public String getShowDailog() {
        return showDailog;
    }

    public void setShowDailog(String showDailog) {
        this.showDailog = showDailog;
    }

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

    public HomeActivityDialogCouponGsonEntity getCoupon() {
        return coupon;
    }

    public void setCoupon(HomeActivityDialogCouponGsonEntity coupon) {
        this.coupon = coupon;
    }
}
