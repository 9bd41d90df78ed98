/*
 * Builds a popup with three wheels for year, month and day. It starts at the date that
 * DateUtil.getOffsetDayForString returns for offset 1. The year wheel begins at that year, with
 * index i standing for start year plus i. Changing the year or month rebuilds the day wheel for
 * that month's length and resets it to day 1. The OK button turns the indices back into a
 * yyyy-MM-dd string, passes it with its parts to the listener and closes the popup; a null context
 * gives a null result.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NumericWheelAdapter;
import com.zalnetia.weile.view.OnWheelChangedListener;
import com.zalnetia.weile.view.WheelView;

public class WheelPopCreatUtil {
	/*日期滚轮PopWindow通用*/
	public static PopupWindow creatDayPop(final Context context ,final OnDaySelectedListener onDaySelectedListener){
		PopupWindow popupWindow = null;
		if(context != null){
			int needTime_M;
			int needTime_CM;
			int needTime_DM;
			// Parsing is by fixed positions: characters 0-3 are the year, 5-6 the month and 8
			// onward the day. Month and day become zero-based wheel indices, so month 03 gives
			// index 2.
			String todayString = DateUtil.getOffsetDayForString("yyyy-MM-dd", 1);
			// A null or empty string falls back to year 88, the first month and the first day.
			if(todayString != null && todayString.length() > 0){
				needTime_M = Integer.parseInt(todayString.substring(0, 4));
				needTime_DM = Integer.parseInt(todayString.substring(5, 7))-1;
				needTime_CM = Integer.parseInt(todayString.substring(8, todayString.length()))-1;
			}else{
				needTime_M = 88;
				needTime_DM = 0;
				needTime_CM = 0;
			}
			LayoutInflater daySelectLayoutInflater = LayoutInflater.from(context);
			View daySelectView = daySelectLayoutInflater.inflate(R.layout.pop_day_select,null);
			popupWindow = new PopupWindow(daySelectView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			final WheelView wv_M = (WheelView) daySelectView.findViewById(R.id.wheel_m);
			final WheelView wv_DM = (WheelView) daySelectView.findViewById(R.id.wheel_dm);
			final WheelView wv_CM = (WheelView) daySelectView.findViewById(R.id.wheel_cm);
			
			wv_M.setAdapter(new NumericWheelAdapter(needTime_M, needTime_M+10));
			wv_M.setCurrentItem(0);
			wv_M.TEXT_SIZE = 30;
			wv_M.setLabel("年");
			// Reads the month wheel at change time, so it works although that wheel gets its
			// adapter only below.
			wv_M.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {

					// 年
					int curYear = needTime_M + newValue;
					// 月
					int curMonth = wv_DM.getCurrentItem()+1;
					// 日

					int EndDay = DateUtil.getDayOfMonth(curYear, curMonth);

					// Replacing the adapter drops the chosen day. The day wheel goes back to day 1
					// and, from here on, uses text size 20 instead of the initial 30.
					wv_CM.setAdapter(new NumericWheelAdapter(1, EndDay));
					wv_CM.setCurrentItem(0);
					wv_CM.TEXT_SIZE = 20;
				}
			});

			wv_DM.setAdapter(new NumericWheelAdapter(1, 12));
			wv_DM.setCurrentItem(needTime_DM);
			wv_DM.TEXT_SIZE = 30;
			wv_DM.setLabel("月");
			wv_DM.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// 年
					int curYear = needTime_M + wv_M.getCurrentItem();
					// 月
					int curMonth = newValue+1;
					// 日

					int EndDay = DateUtil.getDayOfMonth(curYear, curMonth);

					wv_CM.setAdapter(new NumericWheelAdapter(1, EndDay));
					wv_CM.setCurrentItem(0);
					wv_CM.TEXT_SIZE = 20;
				}
			});
			// needTime_DM + 1 turns the month index back into a 1-based month for the day count.
			wv_CM.setAdapter(new NumericWheelAdapter(1, DateUtil.getDayOfMonth(needTime_M, needTime_DM+1)));
			wv_CM.setCurrentItem(needTime_CM);
			wv_CM.TEXT_SIZE = 30;
			wv_CM.setLabel("日");
			// A background drawable is set so that outside touches can dismiss the popup together
			// with setOutsideTouchable.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置可以获取焦点
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.update();
			
			// Final copies are needed because the anonymous click listeners capture them.
			final int startYear = needTime_M;
            final PopupWindow popup = popupWindow;
			Button ok = (Button) daySelectView.findViewById(R.id.btn_ok);
	        ok.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                int SelM = startYear + wv_M.getCurrentItem();
	                int SelDM = wv_DM.getCurrentItem()+1;
	                int SelCM = wv_CM.getCurrentItem()+1;
	                StringBuilder result = new StringBuilder();
	                // Month and day are zero-padded to two digits. For example, year index 1,
	                // month index 8 and day index 4 give "(start+1)-09-05".
	                result.append(SelM).append("-").append((SelDM<10)?("0"+SelDM):SelDM).append("-").append((SelCM<10)?"0"+SelCM:SelCM);
	                
	                if(onDaySelectedListener!=null){
	                	onDaySelectedListener.OnDaySelected(SelM, SelDM, SelCM, result.toString());
	                }
	                popup.dismiss();
	            }
	            
	        });
	        Button cancel = (Button) daySelectView.findViewById(R.id.btn_canel);
	        cancel.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                popup.dismiss();
	            }
	        });
		}
		return popupWindow;
	}
	
	/**
	 * Receives the year, a 1-based month and day, and the same values formatted as yyyy-MM-dd.
	 */
	public interface OnDaySelectedListener {
		void OnDaySelected(int y,int m,int d,String result);
	}
}
