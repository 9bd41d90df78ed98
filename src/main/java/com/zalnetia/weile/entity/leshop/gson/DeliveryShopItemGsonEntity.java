/*
 * Reuses every field and the card-list behaviour of LeShopItemGsonEntity, adding nothing.
 */
package com.zalnetia.weile.entity.leshop.gson;

/**
 * 送货上门乐店列表中的一个乐店，字段与普通乐店列表项相同。
 */
public class DeliveryShopItemGsonEntity extends LeShopItemGsonEntity {
    private static final long serialVersionUID = 1L;

}
