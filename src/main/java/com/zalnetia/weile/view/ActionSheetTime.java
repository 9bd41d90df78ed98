/*
 * Shows a bottom-anchored dialog with one wheel of delivery times and hands the chosen day and
 * slot to the subclass through dialogAction. showSheet flattens the per-day slot strings into
 * wheel rows after a fixed first row. While doing so it records in dayMap and timeMap which day
 * and slot each row came from. The wheel listener turns the current row back into that pair in
 * result, and the confirm button passes result on.
 */
package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: ActionSheetTime
 * @Description: 自定义时间选择器
 */
public abstract class ActionSheetTime {
    private Context ctx;
    /**
     * Chosen day index and slot index; both are -1 for the fixed first row.
     */
    private int[] result = new int[2];
    /**
     * Keyed by wheel row, starting at 1; the values are the index into allTimeInfo and daysInWeek,
     * and the slot position within that day's string.
     */
    private Map<Integer, Integer> dayMap = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> timeMap = new HashMap<Integer, Integer>();

    public abstract void dialogAction(int[] result);

    public Dialog showSheet(Context context, String[] allTimeInfo, String[] daysInWeek, int type) {
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        this.ctx = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService("layout_inflater");
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.actionsheet_time, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        TextView btnCancel = (TextView) layout.findViewById(R.id.tv_cance);
        TextView btnSure = (TextView) layout.findViewById(R.id.tv_sure);

        // Reset on every show, so confirming without moving the wheel reports -1, -1.
        result[0] = -1;
        result[1] = -1;

        List<String> times = new ArrayList<String>();

        times.add("尽快送达");
        int index = 0;
        // Each day string holds its slots separated by spaces, and daysInWeek needs at least as
        // many entries as allTimeInfo. For example, {"10:00 11:00", "09:00"} gives rows 1 and 2
        // for day 0 (slots 0 and 1) and row 3 for day 1 (slot 0).
        for (int dIndex = 0; dIndex < allTimeInfo.length; dIndex++) {
            String dayInfo = allTimeInfo[dIndex];
            String[] tsTimes = dayInfo.split(" ");
            for (int i = 0; i < tsTimes.length; i++) {
                times.add(daysInWeek[dIndex] + " " + tsTimes[i]);
                index++;
                dayMap.put(index, dIndex);
                timeMap.put(index, i);
            }
        }
        WheelView wheelView = (WheelView) layout.findViewById(R.id.wl_time_list);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(times.toArray(new String[]{})));
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int curIndex = newValue;
                // Row 0 is the fixed first entry, which has no day or slot behind it.
                if (curIndex == 0) {
                    result[0] = -1;
                    result[1] = -1;
                } else {
                    result[0] = dayMap.get(curIndex);
                    result[1] = timeMap.get(curIndex);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the same array this object keeps updating, not a copy.
                dialog.dismiss();
                dialogAction(result);
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }
}
