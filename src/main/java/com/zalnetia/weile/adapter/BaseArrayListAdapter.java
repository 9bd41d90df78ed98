/*
 * Copies the given list or array into its own list when built, so later changes to the caller's
 * list are not seen. Count and items come from that copy, and each item id is its position.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表适配器基类：持有一组数据（列表或数组），子类只需实现 getView，用 mInflater 和 mContext 建行。
 */
public abstract class BaseArrayListAdapter extends NullSafeBaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<Object> mDatas = new ArrayList<Object>();

	public BaseArrayListAdapter(Context context, List<?> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		if (datas != null) {
			// A null list leaves the adapter empty instead of failing.
			mDatas.addAll(datas);
		}
	}

	public BaseArrayListAdapter(Context context, Object... datas) {
		this(context, datas == null ? null : Arrays.asList(datas));
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
