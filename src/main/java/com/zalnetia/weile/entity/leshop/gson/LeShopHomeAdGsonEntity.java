/*
 * Only the ad image address is new here. Everything else about the entry, including what is used
 * when it is tapped, comes from HomeActivityGsonEntity.
 */
package com.zalnetia.weile.entity.leshop.gson;

import com.zalnetia.weile.entity.gson.HomeActivityGsonEntity;

/**
 * 乐店首页/首页的广告条目。点击时与活动位一样按跳转类型和目标处理，所以继承 HomeActivityGsonEntity。
 */
public class LeShopHomeAdGsonEntity extends HomeActivityGsonEntity {
    private static final long serialVersionUID = 1L;

    private String indexAdImage; // 广告图片地址

    public String getIndexAdImage() {
        return indexAdImage;
    }

    public void setIndexAdImage(String indexAdImage) {
        this.indexAdImage = indexAdImage;
    }
}
