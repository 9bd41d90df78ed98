/*
 * Plain bean for one phone top-up paid with points; every value, amounts and time included, is
 * held as text with no parsing or checks.
 */
package com.zalnetia.weile.entity;

/**
 * 一条积分充话费记录；isCancel 为 "1" 表示已撤销。
 */
public class ScoreMobileCharge {
    private String phoneNumber;
    private String chargeMoney; // 充值金额（元）
    private String score; // 消耗积分
    /**
     * Only the exact text "1" means revoked; null, "0" or anything else reads as not revoked.
     */
    private String isCancel;
    /**
     * The creation time stays in whatever text form the response uses.
     */
    private String createTime;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getChargeMoney() {
        return chargeMoney;
    }

    public void setChargeMoney(String chargeMoney) {
        this.chargeMoney = chargeMoney;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getIsCancel() {
        return isCancel;
    }

    public void setIsCancel(String isCancel) {
        this.isCancel = isCancel;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
