/*
 * Serves a fixed list of nine hot-search keywords, filled in the constructor, to a list or grid,
 * each shown in the TextView of adapter_le_shop_hot_search.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnetia.weile.R;

import java.util.ArrayList;

public class LeShopHotSearchAdapter extends BaseAdapter {
	private ArrayList<String> list_leShopHotSearch;
	private Context ctx;
	private LayoutInflater inflater;
	
	public class ViewHolder{
		public TextView tv_hotName;
	}

	/**
	 * The keyword list is built only here and nothing shown changes it afterwards, so the count
	 * stays nine.
	 */
	public LeShopHotSearchAdapter(Context ctx){
		this.ctx=ctx;
		inflater=LayoutInflater.from(ctx);
		list_leShopHotSearch=new ArrayList<String>();
		list_leShopHotSearch.add("电影");
		list_leShopHotSearch.add("蛋糕");
		list_leShopHotSearch.add("温泉");
		list_leShopHotSearch.add("火锅");
		list_leShopHotSearch.add("酒店");
		list_leShopHotSearch.add("美发");
		list_leShopHotSearch.add("KTV");
		list_leShopHotSearch.add("烤肉");
		list_leShopHotSearch.add("自助");
	}
	
	@Override
	public int getCount() {
		return list_leShopHotSearch.size();
	}

	@Override
	public Object getItem(int position) {
		return list_leShopHotSearch.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports ID 0, so IDs do not tell rows apart; use the position or getItem
		// instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row carries its ViewHolder in its tag, so the TextView lookup runs only when
		// a row is first inflated.
		ViewHolder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.adapter_le_shop_hot_search, null);
			holder=new ViewHolder();
			holder.tv_hotName=(TextView)convertView.findViewById(R.id.tv_hotName);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.tv_hotName.setText(list_leShopHotSearch.get(position));
		return convertView;
	}

}
