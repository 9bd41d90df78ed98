/*
 * Public fields with no accessors: the parser writes them directly and callers read them the same
 * way.
 */
package com.zalnetia.weile.entity;

import java.util.List;

/**
 * 特产首页的精选商品，由 fastjson 按公开字段解析。
 */
public class SelectionSpecialtyEntity {
    public List<GoodsList> goodsList;

    /**
     * 一个精选商品；productValue 为市场价。
     */
    public static class GoodsList {
        public String gid;
        public String goodsName;
        public String icon;
        public String specialPrice;
        public String productValue;
    }
}
