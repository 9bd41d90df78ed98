/*
 * Gathers the order text fields for an Alipay payment together with a Context; the fields are
 * filled through setters.
 */
package com.zalnetia.weile.entity;

import android.content.Context;

/**
 * 交给支付宝支付的订单：商户订单号、金额（元）、商品名称和描述、回调地址。
 * 持有发起支付的 Context 的 ApplicationContext。
 */
public class PayOrderEntity {
    private String out_trade_no;
    /**
     * An amount as yuan text, for example "0.01"; the class does no checking or formatting.
     */
    private String total_fee;
    private String subject;
    private String body;
    private String notify_url;

    /**
     * Final, so it is fixed at construction, and only the context passed there decides it.
     */
    private final Context context;

    public PayOrderEntity(Context context) {
        // Taking the application context keeps this object from holding an Activity alive; a null
        // argument is stored as null instead of throwing.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }
}
