/*
 * Plain holder for one home-page specialty product, with its icon, detail text and price, each
 * stored and returned unchanged through its getter and setter.
 */
package com.zalnetia.weile.entity;

/**
 * 首页特产列表的一个商品。
 */
public class SpecialGoodsEntity {
    private String goodIcon;
    private String detail;
    /**
     * Price stays text; nothing here parses or checks it.
     */
    private String price;

    public String getGoodIcon() {
        return goodIcon;
    }

    public void setGoodIcon(String goodIcon) {
        this.goodIcon = goodIcon;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
