/*
 * Holds one page of chain brands. Unlike the other page classes it does not implement
 * Serializable, so it cannot be put into an Intent as a Serializable extra.
 */
package com.zalnetia.weile.entity.leshop.gson;

import java.util.List;

/**
 * 连锁乐商列表的一页。
 */
public class LeShopChainListEntity {
    private List<LeShopChainItemGsonEntity> chainList;

    public List<LeShopChainItemGsonEntity> getChainList() {
        return chainList;
    }

    public void setChainList(List<LeShopChainItemGsonEntity> chainList) {
        this.chainList = chainList;
    }
}
