/*
 * Reads the two money-earning switches from configuration text and turns each one into a boolean.
 */
package com.zalnetia.weile.entity;

/**
 * 按渠道的赚钱入口开关，配置中的键：xzrjzq（下载软件赚钱）、kggzq（看广告赚钱），"1" 为打开。
 */
public class MoneySettingEntity {
    private String xzrjzq;
    private String kggzq;

    /**
     * Leaves both keys null, so both switches read as off.
     */
    public MoneySettingEntity() {
    }

    public MoneySettingEntity(String xzrjzq, String kggzq) {
        this.xzrjzq = xzrjzq;
        this.kggzq = kggzq;
    }

    /** 下载软件赚钱（积分墙）是否打开 */
    public boolean isOpenMoneyFromOfferwall() {
        // Calling equals on the literal tolerates null, so null, "0" and "true" all give false.
        return "1".equals(xzrjzq);
    }

    /** 看广告赚钱是否打开 */
    public boolean isOpenMoneyFromAd() {
        return "1".equals(kggzq);
    }

    public String getXzrjzq() {
        return xzrjzq;
    }

    public void setXzrjzq(String xzrjzq) {
        this.xzrjzq = xzrjzq;
    }

    public String getKggzq() {
        return kggzq;
    }

    public void setKggzq(String kggzq) {
        this.kggzq = kggzq;
    }
}
