/*
 * Shows one row per month of missed sign-ins, with the year, the month, and the missed days as
 * green circles in rows of six. Only the row for the current month and year shows its button.
 * Tapping that button returns the row's year and month to the hosting activity with result code
 * 901 and closes it, so the context must be an Activity. Recycled rows are cleared of their old
 * circles before new ones are added.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.OmissionEntity;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SignInOmissionAdapter extends BaseAdapter {
	private Context context;
	private List<OmissionEntity> list;
	/**
	 * The number of day circles in each full row.
	 */
	private final int LINECOUNT = 6;
	
	private class ViewHolder{
		TextView tv_year;
		TextView tv_month;
		LinearLayout ll_omission_time;
		Button btn_omission;
	}
	public SignInOmissionAdapter(Context context,List<OmissionEntity> list) {
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the OmissionEntity at that position.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OmissionEntity oe = list.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.signin_omission_item, null);
			holder = new ViewHolder();
			holder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			holder.btn_omission = (Button) convertView.findViewById(R.id.btn_omission);
			holder.ll_omission_time = (LinearLayout) convertView.findViewById(R.id.ll_omission_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_year.setText(""+oe.getYear());
		holder.tv_month.setText(oe.getMonth()+"月");
		// Clears the circles left by the row's previous entity before any new circles are added.
		holder.ll_omission_time.removeAllViews();
		if(oe.getOmissionTimes()!=null && oe.getOmissionTimes().size()>0){
			addOmissionTimeLayout(holder.ll_omission_time, oe.getOmissionTimes());
		}
		// The entity travels in the button's tag so the listener reads the row's current entity
		// rather than one captured at an earlier bind.
		holder.btn_omission.setTag(oe);
		holder.btn_omission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OmissionEntity mOmissionEntity = (OmissionEntity) view.getTag();
				Intent intent = new Intent();
				intent.putExtra("year", mOmissionEntity.getYear());
				intent.putExtra("month", mOmissionEntity.getMonth());
				((Activity)context).setResult(901, intent);
				((Activity)context).finish();
			}
		});
		Calendar now = Calendar.getInstance();
		// getMonth is 1-based while Calendar.MONTH is 0-based, e.g. month 3 matches Calendar.MONTH
		// 2. Only the current month's row of the current year shows the button; INVISIBLE keeps its
		// space in the layout.
		if(oe.getMonth()-1==now.get(Calendar.MONTH)&&oe.getYear()==now.get(Calendar.YEAR)){
			holder.btn_omission.setVisibility(View.VISIBLE);
		}else{
			holder.btn_omission.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	
    /**
     * 添加需补签的时间
     * @param parent
     * @param dataList
     */
    private void addOmissionTimeLayout(LinearLayout parent, List<String> dataList) {
    	// Each circle is a square 25 dp wide; the margins of 8 are in pixels, on the right and
    	// bottom. All circles share this one LayoutParams object.
    	int width = ScreenUtil.dip2px(context, 25);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        lp.setMargins(0, 0, 8, 8);
        ArrayList<TextView> tv_list = new ArrayList<TextView>();
        for (int i = 0; i < dataList.size(); i++) {
            TextView tv = new TextView(context);
            tv.setBackgroundResource(R.drawable.circle_green_hollow);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#7EC53B"));
            tv.setTextSize(14);
            tv.setText(dataList.get(i));
            tv_list.add(tv);
        }
        int index = 0;
        // Splits the circles into full rows and a remainder; with 14 days, line is 2 and surplus
        // is 2, giving two rows of 6 and a third row of 2.
        int line = tv_list.size() / LINECOUNT;
        int surplus = tv_list.size() % LINECOUNT;
        for (int k = 0; k < line; k++) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < LINECOUNT; j++) {
                ll.addView(tv_list.get(index), lp);
                index++;
            }
            parent.addView(ll);
        }
        // The last, shorter row is added only when the count is not a multiple of LINECOUNT, so 12
        // days give exactly two rows.
        if (surplus > 0) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            for (int h = 0; h < surplus; h++) {
            	if(index < tv_list.size()){
            		ll.addView(tv_list.get(index), lp);
            		index++;
            	}
            }
            parent.addView(ll);
        }
    }
}
