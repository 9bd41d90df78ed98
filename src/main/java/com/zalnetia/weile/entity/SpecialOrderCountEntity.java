package com.zalnetia.weile.entity;

/**
 * 特产订单各状态的数量，由 fastjson 按公开字段解析。
 */
public class SpecialOrderCountEntity {
    public int createOrderStatus; // 待付款
    public int payedingOrderStatus; // 付款中
    public int payedOrderStatus; // 待发货
    public int sendOrderStatus; // 待收货
    public int commentOrderStatus; // 待评价
    public int drawbackStatus; // 退款
}
