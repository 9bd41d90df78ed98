/*
 * Carries a page of specialty orders alongside public id fields for a single goods order.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 特产订单列表的一页（orderList），以及订单详情页用的单个商品订单字段。
 */
public class PendingPaymentEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id; // 商品订单 id
    public String oid;
    public String order_no;
    public String good_id;
    public String good_stock_id;
    public String is_bc_good;
    /**
     * Null when the page has no orderList; the getter returns the same list.
     */
    private ArrayList<OrderList> orderList;

    public ArrayList<OrderList> getOrderList() {
        return orderList;
    }

    public void setOrderList(ArrayList<OrderList> orderList) {
        this.orderList = orderList;
    }
}
