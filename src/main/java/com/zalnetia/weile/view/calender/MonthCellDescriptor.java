/*
 * Holds the state of one day cell. The date, the day number, the in-month flag and the today flag
 * are fixed at construction. The selected, selectable, signed-in and range states can be changed
 * afterwards by setters.
 */
package com.zalnetia.weile.view.calender;

import java.util.Date;

/**
 * Describes one day cell of a month grid: its date and day number and its display states.
 */
public class MonthCellDescriptor {

    /**
     * NONE or a position within a range: FIRST, MIDDLE or LAST.
     */
    public enum RangeState {
        NONE, FIRST, MIDDLE, LAST
    }

    private final Date date;
    private final int value;
    private final boolean isCurrentMonth;
    private final boolean isToday;
    private boolean isSelected;
    private boolean isSelectable;
    /**
     * No constructor argument sets this, so it starts false until setSignin is called.
     */
    private boolean isSignin;
    private RangeState rangeState;

    public MonthCellDescriptor(Date date, boolean currentMonth, boolean selectable, boolean selected,
                               boolean today, int value, RangeState rangeState) {
        this.date = date;
        this.isCurrentMonth = currentMonth;
        this.isSelectable = selectable;
        this.isSelected = selected;
        this.isToday = today;
        this.value = value;
        // A null range state becomes NONE, so getRangeState returns null only after
        // setRangeState(null).
        this.rangeState = rangeState == null ? RangeState.NONE : rangeState;
    }

    public Date getDate() {
        return date;
    }

    public int getValue() {
        return value;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public boolean isToday() {
        return isToday;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }

    public boolean isSignin() {
        return isSignin;
    }

    public void setSignin(boolean signin) {
        isSignin = signin;
    }

    public RangeState getRangeState() {
        return rangeState;
    }

    public void setRangeState(RangeState rangeState) {
        this.rangeState = rangeState;
    }

    @Override
    public String toString() {
        // isSelected is not included in this text.
        return "MonthCellDescriptor{date=" + date + ", value=" + value + ", isCurrentMonth="
                + isCurrentMonth + ", isToday=" + isToday + ", isSelectable=" + isSelectable
                + ", isSignin=" + isSignin + ", rangeState=" + rangeState + '}';
    }
}
