/*
 * Shows one month as a calendar with a title, a weekday header, up to six week rows of day cells,
 * two arrows for the previous and next month, and a line giving the remaining make-up sign-in
 * count. create inflates the layout and fills the header. init then binds a list of week rows of
 * cell descriptors to the grid and stores each descriptor as its cell view's tag. setSignData and
 * setOtherMonthSignData later read those tags to apply sign-in flags from a day-keyed map. The
 * arrows report to the Listener and switch themselves off until setButtonClickable turns them back
 * on.
 */
package com.zalnetia.weile.view.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Renders a {@link CalendarGridView} used to display a month of data.
 */
public class MonthView extends LinearLayout implements View.OnClickListener{
    TextView title;
    CalendarGridView grid;
    private Listener listener;
    /**
     * Row count from the last init call. setSignData uses it to decide which rows are shown, so
     * init must run first.
     */
    private int numRows;
    private boolean isCurrentMonth = false;

    ImageView iv_front;
    ImageView iv_next;
    TextView tv_residue;

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static MonthView create(ViewGroup parent, LayoutInflater inflater,
                                   DateFormat weekdayNameFormat, Listener listener, Calendar today) {
        final MonthView view = (MonthView) inflater.inflate(R.layout.month, parent, false);

        // The caller's Calendar is changed inside the loop below, so its day of week is saved here
        // and put back afterwards.
        final int originalDayOfWeek = today.get(Calendar.DAY_OF_WEEK);
        final int firstDayOfWeek = today.getFirstDayOfWeek();

        LinearLayout headView  = (LinearLayout)view.findViewById(R.id.headView);
        for (int offset = 0; offset < 7; offset++) {
            // Maps the offset onto Calendar's 1..7 range, starting from the locale's first
            // weekday. With Monday first (2), offset 0 gives (2+0-1)%7+1 = 2, Monday, and offset 6
            // gives (2+6-1)%7+1 = 1, Sunday.
            int dayOfWeek = (firstDayOfWeek + offset - 1) % 7 + 1;
            today.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            TextView textView = (TextView) headView.getChildAt(offset);
            String weekdayName = getWeekName(dayOfWeek);
            textView.setText(weekdayName);
        }
        today.set(Calendar.DAY_OF_WEEK, originalDayOfWeek);

        // A null listener leaves the field unset, so the arrows and rows then have no one to
        // notify.
        if (listener != null) {
            view.listener = listener;
        }
        return view;
    }

    /**
     * Returns a one-character weekday name for Calendar.SUNDAY through SATURDAY, and null for any
     * other value.
     */
    private static String getWeekName(int day){
        String weekDes = null;
        switch (day){
            case Calendar.SUNDAY:
                weekDes = "日";
                break;
            case Calendar.MONDAY:
                weekDes = "一";
                break;
            case Calendar.TUESDAY:
                weekDes = "二";
                break;
            case Calendar.WEDNESDAY:
                weekDes = "三";
                break;
            case Calendar.THURSDAY:
                weekDes = "四";
                break;
            case Calendar.FRIDAY:
                weekDes = "五";
                break;
            case Calendar.SATURDAY:
                weekDes = "六";
                break;
            default:
                break;
        }
        return weekDes;
    }

    public void init(MonthDescriptor month, List<List<MonthCellDescriptor>> cells) {
        CalendarLog.logFormatted("Initializing MonthView (%d) for %s", System.identityHashCode(this),
                month);

        long start = System.currentTimeMillis();

        title.setText(month.getLabel());

        final int numRows = cells.size();
        this.numRows = numRows;
        grid.setNumRows(numRows);
        // Walks a fixed six rows, so the grid layout must hold at least six CalendarRowView
        // children. Rows past cells.size() are hidden.
        for (int i = 0; i < 6; i++) {
            CalendarRowView weekRow = (CalendarRowView) grid.getChildAt(i);
            // Every row gets the listener, hidden rows included, so they work when a later month
            // needs more rows.
            if(listener!=null) {
                weekRow.setListener(listener);
            }
            if (i < numRows) {
                weekRow.setVisibility(VISIBLE);
                List<MonthCellDescriptor> week = cells.get(i);
                for (int c = 0; c < week.size(); c++) {
                    MonthCellDescriptor cell = week.get(c);
                    CalendarCellView cellView = (CalendarCellView) weekRow.getChildAt(c);
                    cellView.setText(Integer.toString(cell.getValue()));

                    cellView.setSelected(cell.isSelected());
                    cellView.setCurrentMonth(cell.isCurrentMonth());
                    cellView.setToday(cell.isToday());
                    cellView.setRangeState(cell.getRangeState());
                    cellView.setSignin(cell.isSignin());
                    if(cell.isSelectable()){
                        cellView.setEnabled(true);
                    }else{
                        cellView.setEnabled(false);
                    }
                    // The descriptor kept as the tag is the object that setSignData and
                    // setOtherMonthSignData read and change later.
                    cellView.setTag(cell);

                }
            } else {
                weekRow.setVisibility(GONE);
            }
        }
        CalendarLog.logFormatted("MonthView.init took %d ms", System.currentTimeMillis() - start);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_front:
                if(listener!=null){
                    listener.frontMonthClick();
                }
                // The tapped arrow stays disabled until setButtonClickable is called, so repeated
                // taps cannot fire several month changes.
                iv_front.setClickable(false);
                break;
            case R.id.iv_next:
                if(listener!=null){
                    listener.nextMonthClick();
                }
                iv_next.setClickable(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.title);
        grid = (CalendarGridView) findViewById(R.id.calendar_grid);
        iv_front =  (ImageView)findViewById(R.id.iv_front);
        iv_next = (ImageView)findViewById(R.id.iv_next);
        tv_residue = (TextView)findViewById(R.id.tv_residue);
        iv_front.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        // Enables both arrows once the child views are bound.
        setButtonClickable();
    }

    public void setButtonClickable() {
        if(iv_front!=null){
            iv_front.setClickable(true);
        }
        if(iv_next!=null){
            iv_next.setClickable(true);
        }
    }

    /**
     * 当切换月份的时候赋值给其他月份
     */
    public void setOtherMonthSignData(HashMap<Integer,Boolean> hashMap,int measureMonth){
        if(hashMap==null||hashMap.size()==0){
            return;
        }
        CalendarRowView weekRow =null;

        // measureMonth 0 picks the first week row, which holds the leading days of the previous
        // month. 1 picks the last visible row, using the second-to-last row when the last one is
        // hidden. Any other value changes nothing.
        if(measureMonth == 0){
            weekRow = (CalendarRowView) grid.getChildAt(0);
        }else if(measureMonth == 1){
            weekRow = (CalendarRowView) grid.getChildAt(grid.getChildCount()-1);
            if(weekRow!=null){
                if(weekRow.getVisibility() != View.VISIBLE){
                    weekRow = (CalendarRowView) grid.getChildAt(grid.getChildCount()-2);
                }
            }
        }else{
            weekRow = null;
        }

        if(weekRow!=null) {
            for (int i = 0; i < 7; i++) {
                CalendarCellView cellView = (CalendarCellView) weekRow.getChildAt(i);
                MonthCellDescriptor cell = (MonthCellDescriptor) cellView.getTag();
                if(cell!=null && !cell.isCurrentMonth()){
                    // 处理非当前月的数据
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(cell.getDate());
                    // Keys into the map by day of month, because these cells belong to the
                    // neighbouring month.
                    int temp = calendar.get(Calendar.DAY_OF_MONTH);
                    cellView.setSignin(hashMap.get(temp));
                    cell.setSignin(hashMap.get(temp));

                    boolean isSelect = MonthViewUtil.isSelectable(calendar,cell.isSignin(),cell.isCurrentMonth());
                    cell.setSelectable(isSelect);

                    // Cells outside the current month are always disabled, whatever selectable
                    // value was just stored.
                    cellView.setEnabled(false);

                }
            }
        }

    }

    public void setResidueCount(int count){
        // Shows the count inside a fixed Chinese sentence about remaining make-up sign-ins this
        // month.
        tv_residue.setText("你本月还有 "+count+" 次补签机会");
    }

    /**
     * true shows the text and false hides it.
     */
    public void setResidueTextGone(boolean isVisible){
        if(isVisible){
            tv_residue.setVisibility(View.VISIBLE);
        }else{
            tv_residue.setVisibility(View.GONE);
        }
    }

    public void setSignData(HashMap<Integer,Boolean> hashMap){
        if(hashMap==null||hashMap.size()==0){
            return;
        }
        // Counts only current-month cells, starting at 1, so the map keys are treated as days 1,
        // 2, 3 and so on. Days past the map size are left as they were. A 10-entry map updates
        // days 1 to 10 only.
        int index = 1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            CalendarRowView weekRow = (CalendarRowView) grid.getChildAt(i);
            if (i < numRows) {
                weekRow.setVisibility(VISIBLE);
                CalendarCellView cellView;
                MonthCellDescriptor cell;

                for (int c = 0; c < 7; c++) {
                    cellView = (CalendarCellView) weekRow.getChildAt(c);
                    // Relies on init having tagged every cell in the first numRows rows, because
                    // the tag is dereferenced without a null check.
                    cell = (MonthCellDescriptor) cellView.getTag();
                    if(cell.isCurrentMonth() && index<=hashMap.size()) {
                        cellView.setSignin(hashMap.get(index));
                        cell.setSignin(hashMap.get(index));

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(cell.getDate());

                        // Enabled state follows MonthViewUtil's decision from the date, the
                        // sign-in flag and the current-month flag.
                        boolean selectable = MonthViewUtil.isSelectable(calendar, cell.isSignin(), cell.isCurrentMonth());
                        cell.setSelectable(selectable);
                        if(selectable){
                            cellView.setEnabled(true);
                        }else{
                            cellView.setEnabled(false);
                        }
                        index++;
                    }

                }
            } else {
                weekRow.setVisibility(GONE);
            }
        }
    }

    /**
     * Callbacks: handleClick is passed to the week rows for cell taps, and the other two methods
     * are fired by the arrow images.
     */
    public interface Listener {
        void handleClick(CalendarCellView cellView);
        void frontMonthClick();
        void nextMonthClick();
    }
}
