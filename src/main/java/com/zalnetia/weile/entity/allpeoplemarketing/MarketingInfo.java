/*
 * Abstract base holding the id, name and merchant name shared by marketing records. It declares no
 * abstract methods, so being abstract only prevents creating it directly. Subclasses such as
 * MarketingTask inherit these three properties.
 */
package com.zalnetia.weile.entity.allpeoplemarketing;

/**
 * 一个全民营销活动：id、名称和商家名（营销任务与我的佣金共有的字段）。
 */
public abstract class MarketingInfo {
    private int marketingId;
    private String marketingName;
    private String merchantName;

    public int getMarketingId() {
        return marketingId;
    }

    public void setMarketingId(int marketingId) {
        this.marketingId = marketingId;
    }

    public String getMarketingName() {
        return marketingName;
    }

    public void setMarketingName(String marketingName) {
        this.marketingName = marketingName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
