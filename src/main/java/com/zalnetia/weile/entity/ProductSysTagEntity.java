/*
 * Pairs a tag name with a value, for example tagName "颜色" and tagValue "红" for the spec line; it
 * is Serializable so it can be serialized along with the objects that hold it.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 名称和值的标签：商品评价里附带的规格，如 "颜色 : 红"；商品参数的一项（ParaExpandList）也是它。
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
