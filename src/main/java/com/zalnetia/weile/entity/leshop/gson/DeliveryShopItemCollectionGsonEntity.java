/*
 * Wraps one page of the door-delivery shop list as a single seller list. The list stays null until
 * it is set.
 */
package com.zalnetia.weile.entity.leshop.gson;

import java.io.Serializable;
import java.util.List;

/**
 * 送货上门乐店列表的一页。
 */
public class DeliveryShopItemCollectionGsonEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<DeliveryShopItemGsonEntity> sellerList;

    public List<DeliveryShopItemGsonEntity> getSellerList() {
        return sellerList;
    }

    public void setSellerList(List<DeliveryShopItemGsonEntity> sellerList) {
        this.sellerList = sellerList;
    }
}
