/*
 * Holds a list of strings with the position as item id; getView returns null, so subclasses draw
 * the rows.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringArrayAdapter extends NullSafeBaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<String> items = new ArrayList<String>();
	
	public StringArrayAdapter(Context context, String... strings) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Null or empty input keeps the empty ArrayList; otherwise Arrays.asList wraps the array
		// at a fixed size, so adding or removing items throws.
		if (strings != null && strings.length > 0) {
			items = Arrays.asList(strings);
		}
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
		return null;
	}
}
