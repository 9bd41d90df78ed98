package com.zalnetia.weile.view.calender;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Builds sign-in month views and answers which months and days can be signed.
 */
public class MonthViewUtil {

    private MonthViewUtil() {
    }

    /**
     * Creates the month view of {@code month}. {@code signable} is true for the current and past
     * months; the days of other months are never selectable.
     */
    public static MonthView createMonthView(Context context, ViewGroup parent, Calendar month,
                                            boolean signable, MonthView.Listener listener) {
        Calendar today = Calendar.getInstance();
        DateFormat weekdayNameFormat = new SimpleDateFormat("E", Locale.getDefault());
        MonthView view = MonthView.create(parent, LayoutInflater.from(context), weekdayNameFormat,
                listener, today);

        MonthDescriptor descriptor = new MonthDescriptor(month.get(Calendar.MONTH),
                month.get(Calendar.YEAR), month.getTime(),
                month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
        view.init(descriptor, getMonthCells(descriptor, month, signable));
        return view;
    }

    /** Rows of seven cells, from the first day of the week holding the 1st to the end of the month. */
    static List<List<MonthCellDescriptor>> getMonthCells(MonthDescriptor month, Calendar startCal,
                                                         boolean signable) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startCal.getTime());
        List<List<MonthCellDescriptor>> cells = new ArrayList<List<MonthCellDescriptor>>();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int offset = cal.getFirstDayOfWeek() - firstDayOfWeek;
        if (offset > 0) {
            offset -= 7;
        }
        cal.add(Calendar.DATE, offset);

        Calendar today = Calendar.getInstance();
        while ((cal.get(Calendar.MONTH) < month.getMonth() + 1 || cal.get(Calendar.YEAR) < month.getYear())
                && cal.get(Calendar.YEAR) <= month.getYear()) {
            List<MonthCellDescriptor> weekCells = new ArrayList<MonthCellDescriptor>();
            cells.add(weekCells);
            for (int c = 0; c < 7; c++) {
                boolean isCurrentMonth = cal.get(Calendar.MONTH) == month.getMonth();
                boolean isToday = sameDay(cal, today);
                boolean selectable = signable && isSelectable(cal, false, isCurrentMonth);
                weekCells.add(new MonthCellDescriptor(cal.getTime(), isCurrentMonth, selectable,
                        false, isToday, cal.get(Calendar.DAY_OF_MONTH),
                        MonthCellDescriptor.RangeState.NONE));
                cal.add(Calendar.DATE, 1);
            }
        }
        return cells;
    }

    /** A day can be tapped when it lies in the shown month, is not signed and is not after today. */
    public static boolean isSelectable(Calendar day, boolean isSignin, boolean isCurrentMonth) {
        if (isSignin || !isCurrentMonth) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        if (day.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            return day.get(Calendar.YEAR) < today.get(Calendar.YEAR);
        }
        return day.get(Calendar.DAY_OF_YEAR) <= today.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isCurrentMonth(Calendar calendar) {
        return compareMonth(calendar) == 0;
    }

    public static boolean isOldMonth(Calendar calendar) {
        return compareMonth(calendar) < 0;
    }

    public static boolean isFutureMonth(Calendar calendar) {
        return compareMonth(calendar) > 0;
    }

    /** Negative, zero or positive as the calendar's month is before, equal to or after this month. */
    private static int compareMonth(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        int a = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
        int b = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
        return a - b;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
