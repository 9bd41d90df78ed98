/*
 * Binds goods parameters, each a tag name and value from ParaExpandList, to two-column list rows.
 * Rows are recycled through a ViewHolder kept in the view's tag, so the two text views are found
 * only once per inflated row. The list is held by reference, so later changes to it are read on
 * the next call.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.SpecialtyInformationEntity.ParaExpandList;

import java.util.List;

/**
 * 商品参数列表
 * 
 * 
 */
public class ShopGoodsInfoParameterAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ParaExpandList> list_parameter;

	public ShopGoodsInfoParameterAdapter(Context context,
			List<ParaExpandList> list_parameter) {
		this.context = context;
		this.list_parameter = list_parameter;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list_parameter.size();
	}

	@Override
	public Object getItem(int position) {
		return list_parameter.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ParaExpandList parameterEntity = list_parameter.get(position);
		ViewHolder viewHolder;
		// The widgets are looked up only for a freshly inflated row; a recycled row returns its
		// holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_shop_goods_info_parameter, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_tagName = (TextView) convertView
					.findViewById(R.id.tv_tagName);
			viewHolder.tv_tagValue = (TextView) convertView
					.findViewById(R.id.tv_tagValue);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The name gets a trailing colon, so the name "颜色" with the value "红" reads "颜色:" and "红".
		viewHolder.tv_tagName.setText(parameterEntity.getTagName() + ":");
		viewHolder.tv_tagValue.setText(parameterEntity.getTagValue());
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_tagName;
		public TextView tv_tagValue;
	}
}
