/*
 * Serializable description of one home activity slot: titles, image, link type and link target.
 * The nested target is also Serializable, so the whole object can be serialized intact. Any field
 * may be null.
 */
package com.zalnetia.weile.entity.gson;

import java.io.Serializable;

/**
 * 首页活动位（左、上、下三个位置）的数据，由 Gson 按字段名解析。
 */
public class HomeActivityGsonEntity implements Serializable {
    /**
     * Fixed so stored or passed instances still deserialize after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private String haTitle; // 标题
    private String haTitleSub; // 副标题，可含 html
    private String imgUrl; // 图片地址，"res:<资源id>" 表示本地资源
    private String linkType; // 跳转类型
    /**
     * This nested type must stay Serializable, otherwise serializing the slot fails at runtime.
     */
    private ActivityLinkTypeEntity linkTarget; // 跳转目标

    public String getHaTitle() {
        return haTitle;
    }

    public void setHaTitle(String haTitle) {
        this.haTitle = haTitle;
    }

    public String getHaTitleSub() {
        return haTitleSub;
    }

    public void setHaTitleSub(String haTitleSub) {
        this.haTitleSub = haTitleSub;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public ActivityLinkTypeEntity getLinkTarget() {
        return linkTarget;
    }

    public void setLinkTarget(ActivityLinkTypeEntity linkTarget) {
        this.linkTarget = linkTarget;
    }
}
