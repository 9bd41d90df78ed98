/*
 * Holds one card or coupon of a shop as text fields and classifies it by its type code. isCard and
 * isTicket compare type against the three TYPE_ constants. getTypeAsPageUser maps the same code
 * onto the cardType number the detail page expects, taking the two coupon numbers from
 * TicketEntity.
 */
package com.zalnetia.weile.entity.leshop.gson;

import com.zalnetia.weile.entity.TicketEntity;
import java.io.Serializable;

/**
 * 乐店列表里一家店的一张卡或券。
 * type: "0" 代金券、"1" 优惠券（有优惠标记）、"2" 会员卡。
 */
public class CardOrTicketGsonEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * type is only ever compared with equals against the constants, so a null or unknown code
     * makes both isCard and isTicket false.
     */
    private String type;
    private String name;
    private String activityName;
    /**
     * Prices and the holder count are kept as text exactly as set; nothing in this class parses
     * them.
     */
    private String price; // 原价
    private String buyPrice; // 现价
    private String buyNum; // 持有人数
    private String preferentialType;
    private String preferentialFlage;

    public static final String TYPE_CASH_COUPON = "0";// 代金券
    public static final String TYPE_COUPON = "1";// 优惠券
    public static final String TYPE_CARD = "2";// 会员卡

    /** CardPack_CardDetail 的 cardType：1 为会员卡 */
    private static final int PAGE_TYPE_CARD = 1;

    public boolean isCard() {
        return TYPE_CARD.equals(type);
    }

    public boolean isTicket() {
        // Cash coupons and discount coupons both count as tickets; a card never does.
        return TYPE_COUPON.equals(type) || TYPE_CASH_COUPON.equals(type);
    }

    /**
     * 详情页用的 cardType：会员卡为 1；券按 TicketEntity 的约定，优惠券为 1，代金券为 0。其他类型返回 -1。
     */
    public int getTypeAsPageUser() {
        // Example: type "1" fails the card check and returns TicketEntity.Youhui_Ticket. Type "3"
        // or null falls through every branch to -1, so -1 marks a type that has no detail page
        // mapping.
        if (isCard()) {
            return PAGE_TYPE_CARD;
        } else if (TYPE_COUPON.equals(type)) {
            return TicketEntity.Youhui_Ticket;
        } else if (TYPE_CASH_COUPON.equals(type)) {
            return TicketEntity.Daijin_Ticket;
        }
        return -1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public String getPreferentialType() {
        return preferentialType;
    }

    public void setPreferentialType(String preferentialType) {
        this.preferentialType = preferentialType;
    }

    public String getPreferentialFlage() {
        return preferentialFlage;
    }

    public void setPreferentialFlage(String preferentialFlage) {
        this.preferentialFlage = preferentialFlage;
    }
}
