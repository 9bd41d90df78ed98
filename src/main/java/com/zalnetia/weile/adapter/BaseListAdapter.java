package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters (T: the row type of the subclasses that name it). It can keep
 * the context and the list view it feeds.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected View listView;

	public BaseListAdapter() {
	}

	public BaseListAdapter(Context context, View listView) {
		this.context = context;
		this.listView = listView;
	}
}
