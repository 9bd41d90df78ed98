/*
 * Backs a fixed menu of three entries (messages, home and share), each a map holding a text label
 * and an icon drawable id. The Context constructor builds the list once. getView draws each entry
 * with its icon, hides the tip image, and shows a divider under every row but the last.
 */
package com.zalnetia.weile.adapter.leshop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.utils.CommonTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopDetailMoreAdapter extends NullSafeBaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Each map stores a String under "label" and an Integer resource id under "icon"; getView
	 * casts to exactly these types, so entries must keep them.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String,Object>>();
	

	public ShopDetailMoreAdapter() {
		
	}
	
	public ShopDetailMoreAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		loadItems();
	}
	
	private void loadItems() {
		// Clearing first keeps the list at three entries if this runs again.
		items.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("label", "消息");
		map.put("icon", R.drawable.icon_les_news_gray);
		items.add(map);
		
		map = new HashMap<String, Object>();
		map.put("label", "首页");
		map.put("icon", R.drawable.icon_les_return_home);
		items.add(map);
		
		map = new HashMap<String, Object>();
		map.put("label", "分享");
		map.put("icon", R.drawable.icon_les_share);
		items.add(map);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopMoreViewHolder viewHolder = null;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_le_shop_detial_more_item, null);
			viewHolder = new ShopMoreViewHolder();
			
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			viewHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tip = (ImageView)convertView.findViewById(R.id.iv_tip);
			viewHolder.divider = convertView.findViewById(R.id.iv_line);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ShopMoreViewHolder)convertView.getTag();
		}
		
		Map<String, Object> map = (Map<String, Object>)getItem(position);
		if(map!=null) {
			CommonTool.setTextViewContent(viewHolder.name, (String)map.get("label"));
			viewHolder.icon.setImageResource(((Integer)map.get("icon")).intValue());
			// The tip image is hidden on every row, whatever the entry.
			viewHolder.tip.setVisibility(View.INVISIBLE);
		}
		
		//最后一行
		if(position == getCount() - 1) {
			viewHolder.divider.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public class ShopMoreViewHolder{
		public ImageView icon;
		public TextView name;
		public ImageView tip;
		public View divider;
	}
}
