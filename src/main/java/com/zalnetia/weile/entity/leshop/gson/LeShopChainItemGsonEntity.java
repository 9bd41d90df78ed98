/*
 * Describes one chain brand row by id, name, image and description. Its card and coupon list, with
 * the collapsed and expanded sizes, is inherited from CardOrTicketListGsonEntity. All four of its
 * own fields are plain text and none is checked or parsed here.
 */
package com.zalnetia.weile.entity.leshop.gson;

/**
 * 连锁乐商列表中的一个连锁品牌，带其卡券列表。
 */
public class LeShopChainItemGsonEntity extends CardOrTicketListGsonEntity {
    private static final long serialVersionUID = 1L;

    private String chainId;
    private String chainName;
    private String chainImg;
    private String description;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
