/*
 * An entry of one marketing game on a shop page, as a mutable serializable bean. The two marketing
 * ids are boxed Integers, so null is how "not set" shows. marketingPluginId is a primitive and
 * reads 0 when never set, which is none of the three listed game kinds.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 乐店详情页上的一种营销游戏入口（摇一摇、翻牌、接力砍价）。
 * merchantMarketingId 是本店营销活动的 id，shopmerchantMarketingId 是店内游戏（isInsideGame 为 1）的 id，未设置时为 null。
 */
public class MarketGame implements Serializable {
    /**
     * A fixed version lets serialized copies keep loading after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private int marketingPluginId; // 1 摇一摇，2 翻牌，3 接力砍价
    private String merchantId;
    /**
     * Reading these into an int unboxes them, which throws NullPointerException when the id is
     * still null.
     */
    private Integer merchantMarketingId;
    private Integer shopmerchantMarketingId;

    public int getMarketingPluginId() {
        return marketingPluginId;
    }

    public void setMarketingPluginId(int marketingPluginId) {
        this.marketingPluginId = marketingPluginId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public Integer getMerchantMarketingId() {
        return merchantMarketingId;
    }

    public void setMerchantMarketingId(Integer merchantMarketingId) {
        this.merchantMarketingId = merchantMarketingId;
    }

    public Integer getShopmerchantMarketingId() {
        return shopmerchantMarketingId;
    }

    public void setShopmerchantMarketingId(Integer shopmerchantMarketingId) {
        this.shopmerchantMarketingId = shopmerchantMarketingId;
    }
}
