/*
 * Lists the steps of an AMap walking route: each row shows a text, the step distance in whole
 * metres and a direction icon chosen from the step's action. The first row reads as the start at
 * my location and the last as the end with its road name. The constructor copies the given steps
 * into its own list.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.route.WalkStep;
import com.zalnetia.weile.R;

import java.util.ArrayList;
import java.util.List;

public class WalkStepAdapter extends BaseAdapter {
	private final List<WalkStep> steps = new ArrayList<WalkStep>();
	private Context context;
	private LayoutInflater inflater;

	protected class WalkStepViewHolder {
		private ImageView directionIcon;
		private TextView mainText;
		private TextView secondText;
	}

	public WalkStepAdapter(Context context, List<WalkStep> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);

		this.steps.clear();
		this.steps.addAll(list);
	}

	public WalkStep getStep(int position) {
		return steps.get(position);
	}

	private void bindRow(String s, WalkStep walkStep, WalkStepViewHolder viewholder) {
		viewholder.mainText.setText(s);
		// Adding 0.5 before the int cast rounds half up for non-negative distances, e.g. 12.6
		// becomes 13 and 12.4 becomes 12.
		viewholder.secondText.setText((int)(walkStep.getDistance() + 0.5) + "米");
		// Checks run in order and the first match wins, so an action containing both 前 and 左 gets
		// the up arrow; destination and unmatched actions both get the end icon.
		if (walkStep.getAction().contains("前")) {
			viewholder.directionIcon.setImageResource(R.drawable.icon_map_direct_up);
		} else if (walkStep.getAction().contains("左")) {
			viewholder.directionIcon.setImageResource(R.drawable.icon_map_direct_left);
		} else if (walkStep.getAction().contains("右")) {
			viewholder.directionIcon.setImageResource(R.drawable.icon_map_direct_right);
		} else if (walkStep.getAction().contains("目的地")) {
			viewholder.directionIcon.setImageResource(R.drawable.icon_map_direct_end);
		} else {
			viewholder.directionIcon.setImageResource(R.drawable.icon_map_direct_end);
		}
		return;
	}

	@Override
	public int getCount() {
		return steps.size();
	}

	@Override
	public Object getItem(int position) {
		return getStep(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.walk_path_list_item, null);
			WalkStepViewHolder viewhodler = new WalkStepViewHolder();
			viewhodler.directionIcon = (ImageView) view.findViewById(R.id.iv_direction_icon);
			viewhodler.mainText = (TextView) view.findViewById(R.id.txt_main);
			viewhodler.secondText = (TextView) view.findViewById(R.id.txt_second);
			view.setTag(viewhodler);
		}

		// The start label replaces the first step's instruction; with a single step, row 0 is also
		// the last row and shows the start label.
		if (position == 0) {
			this.bindRow("起点(我的位置)", getStep(position), (WalkStepViewHolder) view.getTag());
		} else if (position == getCount() - 1) {
			this.bindRow(String.format("终点(%s)", getStep(position).getRoad()), getStep(position),
					(WalkStepViewHolder) view.getTag());
		} else {
			this.bindRow(getStep(position).getInstruction(), getStep(position), (WalkStepViewHolder) view.getTag());
		}
		return view;
	}
}
