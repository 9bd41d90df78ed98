/*
 * Shows preloaded keyword suggestions as plain black TextView rows; tapping one copies its keyword
 * into the given search box and asks the host activity to search for it. The items list is kept by
 * reference, so the caller's changes show on the next redraw.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnetia.weile.activity.AdAddPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 预加载关键字的适配器
 * 
 */
public class AdPreferenceAdapter extends NullSafeBaseAdapter {

	private Context context;

	public List<String> items;

	private EditText editText;

	public AdPreferenceAdapter(Context context, ArrayList<String> items, EditText editText) {
		this.context = context;
		this.items = items;
		this.editText = editText;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tv;
		// Rows are built in code; a recycled row keeps its styling and only gets new text and a
		// new click listener.
		if (convertView == null) {
			tv = new TextView(context);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(18.0f);
			tv.setPadding(15, 10, 0, 10);
		} else {
			tv = (TextView) convertView;
		}
		tv.setText(items.get(position));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText refills items (the activity's related-search list), so the keyword is
				// read before it.
				String keyword = items.get(position);
				// context must be an AdAddPreferenceActivity, or the cast below throws on click.
				editText.setText(keyword);
				((AdAddPreferenceActivity) context).doSearch(keyword);
			}
		});
		return tv;
	}

}
