/*
 * Lists the missed sign-in days of one year and month.
 */
package com.zalnetia.weile.entity;

import java.util.ArrayList;

/**
 * 某年某月的漏签日期（"1"~"31"），没有漏签时 omissionTimes 为 null。
 */
public class OmissionEntity {
    private int year;
    private int month;
    /**
     * Check for null before iterating; each entry is a day as text, so "7" needs Integer.parseInt
     * before any date arithmetic.
     */
    private ArrayList<String> omissionTimes;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public ArrayList<String> getOmissionTimes() {
        return omissionTimes;
    }

    public void setOmissionTimes(ArrayList<String> omissionTimes) {
        this.omissionTimes = omissionTimes;
    }
}
