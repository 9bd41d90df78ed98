/*
 * Shows logistics entries as single text rows from a list that setLogistics can swap out, which
 * also redraws the list. getView reuses each row through a holder stored as the view's tag, fills
 * in the entry's text and tags the title view with the entry itself.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LogisticsEntity;

import java.util.List;

public class LogisticsAdapter extends NullSafeBaseAdapter {

	private Context context;

	private List<LogisticsEntity> logistics;

	public LogisticsAdapter(Context context, List<LogisticsEntity> logistics) {
		this.context = context;
		this.logistics = logistics;
	}

	public void setLogistics(List<LogisticsEntity> logistics) {
		this.logistics = logistics;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return logistics.size();
	}

	/**
	 * No item or id is exposed (null and 0), so code that needs the entry behind a row reads it
	 * from the title view's tag set in getView.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LogisticsViewHolder holder;
		if (null == convertView) {
			holder = new LogisticsViewHolder();
			// Inflating with the parent but not attaching lets the row keep the layout params from
			// its XML.
			convertView = LayoutInflater.from(context).inflate(R.layout.item,
					parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (LogisticsViewHolder) convertView.getTag();
		}
		String logisticsArea = logistics.get(position).getLogisticeString();
		// The whole entry, not just its text, is kept on the title view so it can be got back from
		// the view.
		holder.titleView.setTag(logistics.get(position));
		holder.titleView.setText(logisticsArea);
		return convertView;
	}

	private class LogisticsViewHolder {
		public TextView titleView;
	}
}
