/*
 * Carries one commission line for display: who earned it at which merchant, the amount, when it
 * was added and whether it was spent.
 */
package com.zalnetia.weile.entity;

/**
 * 佣金明细的一条，由 Gson 解析。money 的单位是 1/1000 元；state 0 未消费，1 已消费。
 */
public class MyCommissionDetailEntity {
    /**
     * Gson fills fields by name, so names such as moneyId must match the JSON keys exactly.
     */
    private long moneyId;
    private String memberName;
    private String iconUrl;
    private String merchantName;
    /**
     * Example: 12500 is 12.5 yuan; a long leaves room far beyond any int total.
     */
    private long money;
    private String addTime;
    /**
     * Only 0 and 1 have a stated meaning, and the int stays 0 when the key is absent.
     */
    private int state;

    public long getMoneyId() {
        return moneyId;
    }

    public void setMoneyId(long moneyId) {
        this.moneyId = moneyId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
