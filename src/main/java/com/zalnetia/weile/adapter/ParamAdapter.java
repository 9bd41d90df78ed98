/*
 * Shows product parameters as name and value rows in adapter_shop_goods_info_parameter. getView
 * inflates a row once, caches its two text views in a ParamViewHolder tag, and refills them from
 * the ParaExpandList at each position.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.SpecialtyInformationEntity.ParaExpandList;

import java.util.List;

public class ParamAdapter extends NullSafeBaseAdapter {

	private List<ParaExpandList> paramList;

	private Context context;
	private LayoutInflater inflater;

	public ParamAdapter(Context context, List<ParaExpandList> paramList) {
		this.context = context;
		this.paramList = paramList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Unlike getCount in the comment adapter, this one has no null check, so the list given to
		// the constructor must not be null.
		return paramList.size();
	}

	@Override
	public Object getItem(int position) {
		return paramList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ParaExpandList attrItem = paramList.get(position);
		ParamViewHolder holder;
		if (view == null) {
			view = inflater.inflate(
					R.layout.adapter_shop_goods_info_parameter, null);
			holder = new ParamViewHolder();
			holder.tagName = (TextView) view.findViewById(R.id.tv_tagName);
			holder.tagValue = (TextView) view.findViewById(R.id.tv_tagValue);
			view.setTag(holder);
		} else {
			holder = (ParamViewHolder) view.getTag();
		}

		// A colon is appended to the name, so a tag named Color shows as Color: beside its value.
		holder.tagName.setText(attrItem.getTagName() + ":");
		holder.tagValue.setText(attrItem.getTagValue());

		return view;
	}

	private class ParamViewHolder {
		public TextView tagName, tagValue;
	}
}
