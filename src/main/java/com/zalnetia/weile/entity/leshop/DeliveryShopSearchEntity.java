package com.zalnetia.weile.entity.leshop;

/**
 * 送货上门乐店列表的查询条件，随 Intent 传递（"deliver_shop_search"）；leshopType 为商品分类 id。
 */
public class DeliveryShopSearchEntity extends ShopSearchEntity {
    private static final long serialVersionUID = 1L;
}
