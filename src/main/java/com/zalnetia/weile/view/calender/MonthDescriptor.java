/*
 * Holds one month for a month view. The month, year and reference date are fixed at construction;
 * the title label can be replaced.
 */
package com.zalnetia.weile.view.calender;

import java.util.Date;

/**
 * One month shown by a {@link MonthView}: month (0-based, as in Calendar), year and title label.
 */
public class MonthDescriptor {

    private final int month;
    private final int year;
    private final Date date;
    /**
     * The only field that can change after construction.
     */
    private String label;

    public MonthDescriptor(int month, int year, Date date, String label) {
        this.month = month;
        this.year = year;
        this.date = date;
        this.label = label;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public Date getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // The date is left out of this text.
        return "MonthDescriptor{label='" + label + "', month=" + month + ", year=" + year + '}';
    }
}
