/*
 * Adds my level and an open state to the inherited marketing activity fields, so one object
 * describes both the activity and my place in it.
 */
package com.zalnetia.weile.entity;

import com.zalnetia.weile.entity.allpeoplemarketing.MarketingInfo;

/**
 * 我参加的一个全民营销活动及我的等级。
 */
public class MyCommissionEntity extends MarketingInfo {
    private int level;
    private int openState;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getOpenState() {
        return openState;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }
}
