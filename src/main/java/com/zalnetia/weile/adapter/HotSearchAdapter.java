/*
 * Supplies a fixed list of nine hot search keywords, each shown as one text row. The list is built
 * in the constructor and never changes.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;

import java.util.ArrayList;

public class HotSearchAdapter extends NullSafeBaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private ArrayList<String> keywords;

	public HotSearchAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		keywords = new ArrayList<String>();
		keywords.add("电影");
		keywords.add("蛋糕");
		keywords.add("温泉");
		keywords.add("火锅");
		keywords.add("酒店");
		keywords.add("美发");
		keywords.add("KTV");
		keywords.add("烤肉");
		keywords.add("自助");
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the keyword text itself, so a click handler can read the term from the adapter.
		return keywords.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0; only the position identifies a keyword.
		return 0;
	}

	public class HotSearchViewHolder {
		public TextView tvName;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		HotSearchViewHolder holder;
		if(view == null) {
			view = inflater.inflate(R.layout.adapter_le_shop_hot_search, null);
			holder = new HotSearchViewHolder();
			holder.tvName = (TextView) view.findViewById(R.id.tv_hotName);
			view.setTag(holder);
		} else {
			holder = (HotSearchViewHolder) view.getTag();
		}
		// A reused row has its text replaced here, and the holder needs no other reset.
		holder.tvName.setText(keywords.get(i));

		return view;
	}
}
