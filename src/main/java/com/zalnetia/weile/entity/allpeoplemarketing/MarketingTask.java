/*
 * One marketing task, adding an image, a money amount and a joined flag to the inherited id and
 * names. money is a long, so 2500 is 2.50 yuan. Note that isIn is an int here, whereas
 * MarketingDetail keeps it as text.
 */
package com.zalnetia.weile.entity.allpeoplemarketing;

/**
 * 一个全民营销任务，由 Gson 解析。
 */
public class MarketingTask extends MarketingInfo {
    private String merchantImage;
    private long money; // 佣金，单位 1/1000 元
    private int isIn; // 1 表示已参加

    public String getMerchantImage() {
        return merchantImage;
    }

    public void setMerchantImage(String merchantImage) {
        this.merchantImage = merchantImage;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public int getIsIn() {
        return isIn;
    }

    public void setIsIn(int isIn) {
        this.isIn = isIn;
    }
}
