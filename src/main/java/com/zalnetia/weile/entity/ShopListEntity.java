/*
 * Builds one listed product from a JSON object by delegating to JSONReadUtils, which fills the
 * fields by key; the rest are plain accessors.
 */
package com.zalnetia.weile.entity;

import com.zalnetia.weile.utils.JSONReadUtils;
import org.json.JSONObject;

/**
 * 收藏/热卖列表中的一个商品；logo 为角标类型。
 */
public class ShopListEntity {
    private String gid;
    private String icon;
    private String desc;
    private String price;
    private int logo;

    /** 按同名键填充字段 */
    public ShopListEntity(JSONObject json) {
        // Fields the helper does not set keep Java defaults: null for the text fields and 0 for
        // logo.
        JSONReadUtils.jsonToObject(json, this);
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }
}
