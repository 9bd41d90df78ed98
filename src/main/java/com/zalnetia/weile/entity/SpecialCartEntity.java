/*
 * Plain bean for the whole cart: a goods count and the per-seller groups, each a SellersList with
 * its own totals.
 */
package com.zalnetia.weile.entity;

import java.util.List;

/**
 * 特产购物车：按商家分组的商品和商品总数。
 */
public class SpecialCartEntity {
    private int count;
    private List<SellersList> sellersList;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<SellersList> getSellersList() {
        return sellersList;
    }

    public void setSellersList(List<SellersList> sellersList) {
        this.sellersList = sellersList;
    }
}
