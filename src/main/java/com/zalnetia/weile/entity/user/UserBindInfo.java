/*
 * Groups four bind entries: phone, WeChat, QQ and inviter. Each is a UserBindItem with a bound
 * flag and a description. Any entry stays null until it is set, so a reader should check for null
 * before calling isBind.
 */
package com.zalnetia.weile.entity.user;

import java.io.Serializable;

/**
 * 用户的绑定信息：手机、微信、QQ、邀请人。
 */
public class UserBindInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each entry is its own Serializable object, so the whole record can travel in an Intent or
     * Bundle.
     */
    private UserBindItem phoneBindItem;
    private UserBindItem weixinBindItem;
    private UserBindItem qqBindItem;
    private UserBindItem inviterBindItem;

    public UserBindItem getPhoneBindItem() {
        return phoneBindItem;
    }

    public void setPhoneBindItem(UserBindItem phoneBindItem) {
        this.phoneBindItem = phoneBindItem;
    }

    public UserBindItem getWeixinBindItem() {
        return weixinBindItem;
    }

    public void setWeixinBindItem(UserBindItem weixinBindItem) {
        this.weixinBindItem = weixinBindItem;
    }

    public UserBindItem getQqBindItem() {
        return qqBindItem;
    }

    public void setQqBindItem(UserBindItem qqBindItem) {
        this.qqBindItem = qqBindItem;
    }

    public UserBindItem getInviterBindItem() {
        return inviterBindItem;
    }

    public void setInviterBindItem(UserBindItem inviterBindItem) {
        this.inviterBindItem = inviterBindItem;
    }
}
