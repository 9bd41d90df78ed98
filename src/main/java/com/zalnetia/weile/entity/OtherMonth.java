/*
 * Example: a day value of 5 is binary 101, so the 1st and 3rd are signed; a long covers all 31
 * days.
 */
package com.zalnetia.weile.entity;

/**
 * 往月的签到记录：day 的第 n-1 位为 1 表示 n 号已签到。
 */
public class OtherMonth {
    private int month;
    private long day;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }
}
