/*
 * Collects the fields of one phone top-up request; the caller fills it through setters, and type
 * decides whether identifyCode has to be set before the request is sent.
 */
package com.zalnetia.weile.entity;

/**
 * 手机充值请求。type 1 为普通充值，2 需带短信验证码；payType 为 "score" 时用积分支付。
 */
public class MineRechargeEntity {
    private String mobileNo;
    /**
     * A plain int with a default of 0, so an amount that was never set reads as zero rather than
     * failing.
     */
    private int rechargeAmout;
    private String password;
    private String payType;
    private String serviceProvider; // 号码归属运营商
    /**
     * Also defaults to 0, which neither of the two described types uses, so it has to be set
     * explicitly.
     */
    private int type;
    /**
     * Stays null when never set, which is the normal state for a type 1 request.
     */
    private String identifyCode;

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public int getRechargeAmout() {
        return rechargeAmout;
    }

    public void setRechargeAmout(int rechargeAmout) {
        this.rechargeAmout = rechargeAmout;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIdentifyCode() {
        return identifyCode;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }
}
