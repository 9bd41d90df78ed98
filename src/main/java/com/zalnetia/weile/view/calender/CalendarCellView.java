/*
 * Calendar day cell built on a FrameLayout, stacking a centred day label under a check icon pinned
 * near the bottom, and exposing its flags as custom drawable states for its background. Each
 * setter stores its flag, adjusts the child views if needed, then calls refreshDrawableState so
 * that onCreateDrawableState rebuilds the state set from the current fields. Signing in shows the
 * icon and disables the cell, while marking today recolours the label.
 */
package com.zalnetia.weile.view.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.calender.MonthCellDescriptor.RangeState;

public class CalendarCellView extends FrameLayout {

    private ImageView iv;
    private Context   context;
    private TextView  tv;

    private boolean isCurrentMonth = false;
    private boolean                               isToday        = false;
    private boolean                               isSignin       = false;

    /**
     * Each array wraps one custom attribute so it can be passed directly to mergeDrawableStates.
     */
    private static final int[] STATE_SINGNIN        = {
        R.attr.state_signin
    };
    private static final int[] STATE_CURRENT_MONTH  = {
        R.attr.state_current_month
    };
    private static final int[] STATE_TODAY          = {
        R.attr.state_today
    };
    private static final int[] STATE_RANGE_FIRST    = {
        R.attr.state_range_first
    };
    private static final int[] STATE_RANGE_MIDDLE   = {
        R.attr.state_range_middle
    };
    private static final int[] STATE_RANGE_LAST     = {
        R.attr.state_range_last
    };

    /**
     * NONE matches none of the range branches, so a new cell carries no range state until
     * setRangeState is called.
     */
    private RangeState rangeState = RangeState.NONE;

    public CalendarCellView(Context context) {
        super(context);
        this.context = context;
        this.initLayout();
    }

    public CalendarCellView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        this.initLayout();
    }

    public CalendarCellView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        this.initLayout();
    }

    /**
     * Every constructor calls this, so tv and iv exist before any setter dereferences them.
     */
    private void initLayout(){
        // text
        tv = new TextView(context);
        tv.setTextColor(getResources().getColor(R.color.calendar_text_unselectable));
        tv.setTextSize(9.0F);
        tv.getPaint().setFakeBoldText(true);
        tv.setGravity(Gravity.CENTER);

        // icon
        iv = new ImageView(context);
        iv.setImageResource(R.drawable.icon_registration_green_yes);
        // An alpha of 0 hides the icon while it keeps its place in the layout, so showing it later
        // does not move the label.
        iv.setAlpha(0);

        FrameLayout.LayoutParams pmIk = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER
        );
        // Margins here are raw pixels, so the icon's gap above the bottom edge is 15 px at any
        // screen density.
        pmIk.setMargins(0, 0, 0, 15);


        // The label is added first and fills the cell, so the icon added next is drawn on top of
        // it.
        this.addView(tv, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)
        );
        this.addView(iv, pmIk);
    }

    private void refreshTextState(){
        if(isToday){
                tv.setTextColor(getResources().getColor(R.color.oldtitle_bg));
        }else{
                tv.setTextColor(getResources().getColor(R.color.calendar_text_unselectable));
        }
    }

    public boolean isSignin() {
        return isSignin;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        // The 4 extra slots leave room for the states merged below, which are at most two: one for
        // the current month and one for a range position.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 4);

        // DRAWABLE PRIORITY

        // 优先级1.当前月
        if(isCurrentMonth){
            mergeDrawableStates(drawableState, STATE_CURRENT_MONTH);
        }
        // 优先级2.状态范围
        if(rangeState == RangeState.FIRST){
            mergeDrawableStates(drawableState, STATE_RANGE_FIRST);
        }else if(rangeState == RangeState.MIDDLE){
            mergeDrawableStates(drawableState, STATE_RANGE_MIDDLE);
        }else if(rangeState == RangeState.LAST){
            mergeDrawableStates(drawableState, STATE_RANGE_LAST);
        }


        return drawableState;
    }

    /**
     * 当前月
     * @param isCurrentMonth
     */
    public void setCurrentMonth(boolean isCurrentMonth) {
        this.isCurrentMonth = isCurrentMonth;
        this.refreshDrawableState();
    }

    public void setRangeState(RangeState rangeState) {
        this.rangeState = rangeState;
        this.refreshDrawableState();
    }

    public void setSignin(boolean isSignin) {
        this.isSignin = isSignin;

        // Disabling the view also changes its enabled drawable state, which the refresh below
        // picks up.
        if(isSignin){
            iv.setAlpha(255);
            this.setEnabled(false);
        }else{
            iv.setAlpha(0);
            this.setEnabled(true);
        }

        this.refreshDrawableState();
    }

    public void setText(String text) {
       tv.setText(text);
    }

    public void setToday(boolean isToday) {
        this.isToday = isToday;

        // Only the label colour depends on isToday, because onCreateDrawableState merges no state
        // for today.
        refreshTextState();
        this.refreshDrawableState();
    }

}
