/*
 * Chain block of the home screen. chainCount is text and is independent of chainList.size(), and
 * nothing here keeps the two equal.
 */
package com.zalnetia.weile.entity.gson;

import java.util.List;

/**
 * 首页连锁商家栏：展示的连锁列表和连锁商家总数。
 */
public class HomeChainMerchantGsonEntity {
    private String chainCount;
    private List<ChainListEntity> chainList;

    public String getChainCount() {
        return chainCount;
    }

    public void setChainCount(String chainCount) {
        this.chainCount = chainCount;
    }

    public List<ChainListEntity> getChainList() {
        return chainList;
    }

    public void setChainList(List<ChainListEntity> chainList) {
        this.chainList = chainList;
    }
}
