/*
 * Holds the specialty home page's recommended categories and ad banners as public fields of flat
 * nested records.
 */
package com.zalnetia.weile.entity.specialty;

import java.util.List;

/**
 * 特产首页的推荐分类和广告活动，由 fastjson 按公开字段解析。
 */
public class DesignationProductCategoryEntity {
    public List<ProductClass> productClass; // 推荐分类
    public List<Activitydata> activitydata; // 广告活动

    /**
     * 推荐分类；isMoreType 为 true 的是界面追加的"更多"入口。
     */
    public static class ProductClass {
        public String classId;
        public String name;
        public String imageUrl;
        /**
         * level is text, so it must be parsed before it can be used as a position.
         */
        public String level; // 分类在首页上的位置 0~6
        /**
         * Defaults to false, so every parsed category counts as a real one unless some code sets
         * this flag.
         */
        public boolean isMoreType;
    }

    /**
     * 广告活动。
     */
    public static class Activitydata {
        public String imgUrl;
        public String linkType; // 跳转类型
        public List<LinkTarget> linkTarget; // 跳转目标，取第一个
    }

    /**
     * 广告活动的跳转目标。
     */
    public static class LinkTarget {
        public String id;
        public String name;
    }
}
