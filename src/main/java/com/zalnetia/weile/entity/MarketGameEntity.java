/*
 * One marketing game campaign, filled by Gson and passed to the game screen by Java serialization.
 * It carries the game kind, whether it is an in-shop game, the plays left and the prize coupons.
 * The nested Coupons class is Serializable as well, because every element of the coupons list must
 * be serializable for the whole object to be written.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一个营销游戏活动，由 Gson 解析，随 Intent 传给游戏页。
 */
public class MarketGameEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed so that a campaign without an id stays null instead of becoming 0.
     */
    private Integer merchantMarketingId; // 营销活动 id
    private int marketingPluginId; // 1 摇一摇，2 翻牌，3 接力砍价
    private String merchantId;
    /**
     * Any value other than 1 counts as not an in-shop game, including 0 when the key is missing.
     */
    private int isInsideGame; // 1 表示店内游戏
    /**
     * 0 is also what a missing key gives, so "no plays left" and "not sent" look the same.
     */
    private int gameNumLimit; // 剩余可玩次数
    /**
     * Stays null when the response has no coupons, because Gson leaves absent fields unset.
     */
    private List<Coupons> coupons; // 奖品

    public Integer getMerchantMarketingId() {
        return merchantMarketingId;
    }

    public void setMerchantMarketingId(Integer merchantMarketingId) {
        this.merchantMarketingId = merchantMarketingId;
    }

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

    public int getIsInsideGame() {
        return isInsideGame;
    }

    public void setIsInsideGame(int isInsideGame) {
        this.isInsideGame = isInsideGame;
    }

    public int getGameNumLimit() {
        return gameNumLimit;
    }

    public void setGameNumLimit(int gameNumLimit) {
        this.gameNumLimit = gameNumLimit;
    }

    public List<Coupons> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupons> coupons) {
        this.coupons = coupons;
    }

    /**
     * 游戏的一个奖品券。
     */
    public static class Coupons implements Serializable {
        /**
         * Carries its own version so coupon lists inside serialized campaigns keep loading after
         * compatible changes.
         */
        private static final long serialVersionUID = 1L;

        private String couponId;
        private String name;

        public String getCouponId() {
            return couponId;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
