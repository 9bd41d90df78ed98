/*
 * Lists months from OmissionEntity items, showing the year, the month label and the entity's time
 * strings as green circles six to a row. Only the row for the current calendar month shows its
 * button. Tapping the button returns that year and month to the caller with result code 901 and
 * finishes the host screen. The context is cast to Activity, so the adapter needs an Activity.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.OmissionEntity;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OmissionAdapter extends NullSafeBaseAdapter {
	private List<OmissionEntity> omissions;
	private Context context;
	private final int maxPerRow = 6;// 每行显示几个

	public OmissionAdapter(Context context, List<OmissionEntity> omissions) {
		super();
		this.context = context;
		this.omissions = omissions;
	}

	@Override
	public int getCount() {
		// No null check here, so the list passed in must not be null.
		return omissions.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entity; entities are read from the omissions list
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		OmissionViewHolder omissionViewHolder = null;
		OmissionEntity omissionEntity = omissions.get(position);

		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.signin_omission_item, null);

			omissionViewHolder = new OmissionViewHolder();

			omissionViewHolder.yearView = (TextView) view
					.findViewById(R.id.tv_year);
			omissionViewHolder.monthView = (TextView) view
					.findViewById(R.id.tv_month);
			omissionViewHolder.button = (Button) view
					.findViewById(R.id.btn_omission);
			omissionViewHolder.timesLayout = (LinearLayout) view
					.findViewById(R.id.ll_omission_time);

			view.setTag(omissionViewHolder);
		} else {
			omissionViewHolder = (OmissionViewHolder) view.getTag();
		}

		omissionViewHolder.yearView.setText("" + omissionEntity.getYear());
		omissionViewHolder.monthView.setText(omissionEntity.getMonth() + "月");
		// A reused row still holds the previous month's circles, so they are cleared before this
		// month's are added; otherwise they would pile up.
		omissionViewHolder.timesLayout.removeAllViews();

		if (omissionEntity.getOmissionTimes() != null
				&& omissionEntity.getOmissionTimes().size() > 0) {
			addTimeViews(omissionViewHolder.timesLayout,
					omissionEntity.getOmissionTimes());
		}

		// The entity is stored on the button so the listener reads the month currently bound to
		// this row.
		omissionViewHolder.button.setTag(omissionEntity);

		omissionViewHolder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OmissionEntity omissionEntity = (OmissionEntity) v.getTag();

				Intent intent = new Intent();
				// The year and month go back as extras under result code 901, then the Activity
				// closes.
				intent.putExtra("year", omissionEntity.getYear());
				intent.putExtra("month", omissionEntity.getMonth());
				((Activity) context).setResult(901, intent);
				((Activity) context).finish();
			}
		});

		// The entity month is 1-based while Calendar.MONTH is 0-based, so month 3 matches MONTH 2.
		// The year must match as well.
		Calendar now = Calendar.getInstance();
		if (omissionEntity.getMonth() - 1 == now.get(Calendar.MONTH)
				&& omissionEntity.getYear() == now.get(Calendar.YEAR)) {
			omissionViewHolder.button.setVisibility(View.VISIBLE);
		} else {
			omissionViewHolder.button.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/**
	 * Makes one styled TextView per time string, then packs them in order into horizontal rows of
	 * maxPerRow. Full rows come first and a shorter row holds any remainder.
	 */
	private void addTimeViews(LinearLayout layout, List<String> times) {
		
		int with = ScreenUtil.dip2px(context, 25);// textView宽
		
		// One LayoutParams is shared by every circle: 25 dp square with 8 px right and bottom
		// margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(with, with);
		params.setMargins(0, 0, 8, 8);
		
		List<TextView> list = new ArrayList<TextView>();// 显示提醒时间文本

		int size = times.size();

		for (int i = 0; i < size; i++) {
			TextView textView = new TextView(context);
			textView.setBackgroundResource(R.drawable.circle_green_hollow);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.parseColor("#7EC53B"));
			textView.setTextSize(14);
			textView.setText(times.get(i));

			list.add(textView);
		}

		int line = size / maxPerRow;
		int modValue = size % maxPerRow;
		int index = 0;

		for (int i = 0; i < line; i++) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			for (int j = 0; j < maxPerRow; j++) {
				linearLayout.addView(list.get(index), params);
				index++;
			}

			layout.addView(linearLayout);
		}

		if (modValue > 0) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			for (int i = 0; i < modValue; i++) {
				if (index < list.size()) {
					linearLayout.addView(list.get(index), params);
					index++;
				}
			}

			layout.addView(linearLayout);
		}
	}

	private class OmissionViewHolder {
		TextView yearView;
		TextView monthView;
		LinearLayout timesLayout;
		Button button;
	}

}
