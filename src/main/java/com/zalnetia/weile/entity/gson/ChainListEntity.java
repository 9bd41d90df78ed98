/*
 * Plain holder for one chain brand's id, name and image address. All three are text with no
 * validation, and each stays null if absent.
 */
package com.zalnetia.weile.entity.gson;

/**
 * 首页连锁商家栏中的一个连锁品牌。
 */
public class ChainListEntity {
    private String chainId;
    private String chainName;
    private String chainImg;

    public String getChainId() {
        return chainId;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public String getChainName() {
        return chainName;
    }

    public void setChainName(String chainName) {
        this.chainName = chainName;
    }

    public String getChainImg() {
        return chainImg;
    }

    public void setChainImg(String chainImg) {
        this.chainImg = chainImg;
    }
}
