/*
 * Holds one page of the shop list: the shop rows plus a header image meant for activity shop
 * lists.
 */
package com.zalnetia.weile.entity.leshop.gson;

import java.io.Serializable;
import java.util.List;

/**
 * 乐店列表的一页；activityImage 是活动乐店列表的头图。
 */
public class LeShopItemCollectionGsonEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String activityImage;
    /**
     * Rows are typed as LeShopItemGsonEntity. The delivery list has its own page class, whose rows
     * are the subclass DeliveryShopItemGsonEntity.
     */
    private List<LeShopItemGsonEntity> sellerList;

    public String getActivityImage() {
        return activityImage;
    }

    public void setActivityImage(String activityImage) {
        this.activityImage = activityImage;
    }

    public List<LeShopItemGsonEntity> getSellerList() {
        return sellerList;
    }

    public void setSellerList(List<LeShopItemGsonEntity> sellerList) {
        this.sellerList = sellerList;
    }
}
