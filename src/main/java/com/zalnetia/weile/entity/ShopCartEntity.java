/*
 * Sums one seller's goods for the confirm-order page. Both calculate methods skip bad data instead
 * of failing: a count that does not parse counts as 0, and a missing or non-numeric price drops
 * that good from the price total. totalNum and totalPrice keep their old values until the matching
 * method runs again.
 */
package com.zalnetia.weile.entity;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 确认订单页中一个商家的商品。totalNum、totalPrice 由 calculateTotalNum()、calculateTotalPrice() 按商品算出。
 */
public class ShopCartEntity {
    private String sellerName;
    private String leaveMessage; // 买家留言
    private ArrayList<GoodEntity> goodsList;
    private int totalNum;
    /**
     * If read before calculateTotalPrice runs, this default has the same two-decimal form the
     * method produces.
     */
    private String totalPrice = "0.00"; // 元，两位小数

    /** 按商品数量算出 totalNum；数量不是数字的商品不计 */
    public void calculateTotalNum() {
        int num = 0;
        if (goodsList != null) {
            for (GoodEntity good : goodsList) {
                num += parseCount(good.getGoodsCount());
            }
        }
        totalNum = num;
    }

    /** 按单价乘数量算出 totalPrice；单价不是数字的商品不计 */
    public void calculateTotalPrice() {
        BigDecimal sum = new BigDecimal(0);
        if (goodsList != null) {
            for (GoodEntity good : goodsList) {
                try {
                    // A null price throws inside the try and is caught, like a non-numeric one, so
                    // that good adds nothing.
                    BigDecimal price = new BigDecimal(good.getPrice().trim());
                    sum = sum.add(price.multiply(new BigDecimal(parseCount(good.getGoodsCount()))));
                } catch (Exception e) {
                    // 单价缺失或不是数字
                }
            }
        }
        // Rounds half up to two places, so a sum of 12.345 becomes "12.35"; toPlainString avoids
        // exponent notation.
        totalPrice = sum.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Example: " 3 " gives 3, while "2.5", "" or null give 0 because the parse or the trim throws.
     */
    private static int parseCount(String count) {
        try {
            return Integer.parseInt(count.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getLeaveMessage() {
        return leaveMessage;
    }

    public void setLeaveMessage(String leaveMessage) {
        this.leaveMessage = leaveMessage;
    }

    public ArrayList<GoodEntity> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(ArrayList<GoodEntity> goodsList) {
        this.goodsList = goodsList;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public String getTotalPrice() {
        return totalPrice;
    }
}
