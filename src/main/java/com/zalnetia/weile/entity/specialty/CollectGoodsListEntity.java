/*
 * Holds one page of favourites in three public list fields, one for each kind: goods, news and
 * sellers. Each nested class is a flat record of text fields, and each one carries its collectDate
 * as text.
 */
package com.zalnetia.weile.entity.specialty;

import java.util.List;

/**
 * 我的收藏的一页：商品、情报或商家，每次只有其中一个列表有值。由 fastjson 按公开字段解析。
 */
public class CollectGoodsListEntity {
    public List<GoodsList> goodsList;
    public List<NewsList> newsList;
    public List<SellerList> sellerList;

    public static class GoodsList {
        public String gid;
        public String icon;
        public String desc;
        /**
         * The price is text, not a number, so it must be parsed before any arithmetic.
         */
        public String price;
        public String collectDate;
    }

    public static class NewsList {
        public String newsId;
        public String title;
        public String commentCount;
        public String collectDate;
    }

    public static class SellerList {
        public String merchantId;
        public String icon;
        public String name;
        public String address;
        public String collectDate;
    }
}
