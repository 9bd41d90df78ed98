package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 商品评价里附带的一个规格标签，如 "颜色 : 红"。
 */
public class ProductSysTagEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String tagName;
    private String tagValue;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }
}
