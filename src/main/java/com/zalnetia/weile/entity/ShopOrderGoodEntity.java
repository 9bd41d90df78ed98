/*
 * Plain bean for one line of a shop order, with every value held as text behind getter and setter
 * pairs.
 */
package com.zalnetia.weile.entity;

/**
 * 商城订单里的一个商品。
 */
public class ShopOrderGoodEntity {
    private String icon;
    private String desc;
    private String itemdesc; // 规格
    /**
     * The count is text, so callers must parse it before any arithmetic.
     */
    private String num;
    /**
     * The line total is text; the accessors keep the spelling totlePrice.
     */
    private String totlePrice;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getItemdesc() {
        return itemdesc;
    }

    public void setItemdesc(String itemdesc) {
        this.itemdesc = itemdesc;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getTotlePrice() {
        return totlePrice;
    }

    public void setTotlePrice(String totlePrice) {
        this.totlePrice = totlePrice;
    }
}
