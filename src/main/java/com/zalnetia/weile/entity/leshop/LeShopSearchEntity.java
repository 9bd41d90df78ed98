/*
 * Search conditions for the shop list, adding five optional filters to the base ShopSearchEntity.
 * Each filter is a nullable Boolean with three states: null for no filter, true and false. There
 * are two ways to read a filter: getHasXxx encodes it as -1, 1 or 0 for sending, while isHasXxx
 * returns the raw Boolean.
 */
package com.zalnetia.weile.entity.leshop;

/**
 * 乐店列表的查询条件，随 Intent 在页面间传递（"leshop_search"）。
 * leshopType 为乐店分类 id。筛选项 hasSendServer、hasCard、hasCoupon、hasSale、hasMarketGame 为 null 时表示不限，getHasXxx() 此时返回 -1，否则返回 1 或 0。
 */
public class LeShopSearchEntity extends ShopSearchEntity {
    private static final long serialVersionUID = 1L;

    private Boolean hasSendServer; // 送货上门
    private Boolean hasCard; // 有卡券
    private Boolean hasCoupon; // 有优惠券
    private Boolean hasSale; // 有活动
    private Boolean hasMarketGame; // 有营销游戏

    /** 文本形式的排序方式，不是数字时保持原值 */
    public void setSortMode(String sortMode) {
        // Accepts text and delegates to the int overload. For example, " 2 " sets 2. Null throws
        // NullPointerException and "abc" throws NumberFormatException; both are caught, so the
        // earlier sort mode stays.
        try {
            setSortMode(Integer.parseInt(sortMode.trim()));
        } catch (Exception e) {
            // 保持原值
        }
    }

    public int getHasSendServer() {
        return flag(hasSendServer);
    }

    public int getHasCard() {
        return flag(hasCard);
    }

    public int getHasCoupon() {
        return flag(hasCoupon);
    }

    public int getHasSale() {
        return flag(hasSale);
    }

    public int getHasMarketGame() {
        return flag(hasMarketGame);
    }

    /**
     * Maps the three states to numbers: null gives -1, true gives 1 and false gives 0.
     */
    private static int flag(Boolean value) {
        if (value == null) {
            return -1;
        }
        return value.booleanValue() ? 1 : 0;
    }

    /**
     * Returns the Boolean itself, so callers must handle null; use getHasSendServer for the
     * numeric form.
     */
    public Boolean isHasSendServer() {
        return hasSendServer;
    }

    public void setHasSendServer(Boolean hasSendServer) {
        this.hasSendServer = hasSendServer;
    }

    public Boolean isHasCard() {
        return hasCard;
    }

    public void setHasCard(Boolean hasCard) {
        this.hasCard = hasCard;
    }

    public Boolean isHasCoupon() {
        return hasCoupon;
    }

    public void setHasCoupon(Boolean hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    public Boolean isHasSale() {
        return hasSale;
    }

    public void setHasSale(Boolean hasSale) {
        this.hasSale = hasSale;
    }

    public Boolean isHasMarketGame() {
        return hasMarketGame;
    }

    public void setHasMarketGame(Boolean hasMarketGame) {
        this.hasMarketGame = hasMarketGame;
    }
}
