/*
 * Gives list rows that carry cards and coupons a shared, null-tolerant way to count and fetch
 * them. It also keeps an expand flag that decides how many are shown. The total, display and
 * view-pool sizes are all derived from the list size and that flag, so toggling the flag and then
 * reading the sizes again is how a row switches between collapsed and expanded.
 */
package com.zalnetia.weile.entity.leshop.gson;

import java.io.Serializable;
import java.util.List;

/**
 * 带卡券列表的列表项（乐店、连锁品牌）的公共部分。
 * diaplayCardAndTicketAll 是界面状态：为 true 时展开显示全部卡券，否则最多显示 DISPLAY_DEFAULT_SIZE 张。
 */
public abstract class CardOrTicketListGsonEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<CardOrTicketGsonEntity> cardOrCouponsList;
    private boolean diaplayCardAndTicketAll;

    /** 收起时显示的卡券数 */
    public static final int DISPLAY_DEFAULT_SIZE = 2;

    /** 卡券总数，列表为空时为 0 */
    public int getCardOrTicketTotalSize() {
        return cardOrCouponsList == null ? 0 : cardOrCouponsList.size();
    }

    /** 当前要显示的卡券数：展开时为全部，否则最多 DISPLAY_DEFAULT_SIZE 张 */
    public int getCardOrTicketDisplaySize() {
        int total = getCardOrTicketTotalSize();
        // Example: with 5 coupons, the collapsed row shows min(5, 2) = 2 and the expanded row
        // shows 5; with 1 coupon, 1 is shown either way.
        return diaplayCardAndTicketAll ? total : Math.min(total, DISPLAY_DEFAULT_SIZE);
    }

    /**
     * 视图池需要的卡券视图数：展开时为全部，否则为总数与 limit 中的较小者，
     * 但不少于当前显示数。
     */
    public int getCardOrTicketTotalSizeSmart(int limit) {
        int total = getCardOrTicketTotalSize();
        if (diaplayCardAndTicketAll) {
            return total;
        }
        // Example, collapsed with 5 coupons: limit 3 gives max(2, min(5, 3)) = 3, and limit 1
        // gives max(2, 1) = 2, so the pool never drops below what is on screen.
        return Math.max(getCardOrTicketDisplaySize(), Math.min(total, limit));
    }

    /** 第 index 张卡券，越界时返回 null */
    public CardOrTicketGsonEntity getCardOrTicket(int index) {
        // A null list and any out-of-range index both return null instead of throwing.
        if (cardOrCouponsList == null || index < 0 || index >= cardOrCouponsList.size()) {
            return null;
        }
        return cardOrCouponsList.get(index);
    }

    public List<CardOrTicketGsonEntity> getCardOrCouponsList() {
        return cardOrCouponsList;
    }

    public void setCardOrCouponsList(List<CardOrTicketGsonEntity> cardOrCouponsList) {
        this.cardOrCouponsList = cardOrCouponsList;
    }

    public boolean isDiaplayCardAndTicketAll() {
        return diaplayCardAndTicketAll;
    }

    public void setDiaplayCardAndTicketAll(boolean diaplayCardAndTicketAll) {
        this.diaplayCardAndTicketAll = diaplayCardAndTicketAll;
    }
}
