/*
 * Declares one callback through which a holder is given a BaseAdapter.
 */
package com.zalnetia.weile.activity;

import android.widget.BaseAdapter;

/**
 * 适配器 绑定器
 * */
public interface AdapterBinder {
	void bindAdapter(BaseAdapter adapter);

}
