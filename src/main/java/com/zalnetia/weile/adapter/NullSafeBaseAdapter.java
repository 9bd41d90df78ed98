/*
 * Base adapter that ignores a null observer on unregister rather than passing it to BaseAdapter.
 */
package com.zalnetia.weile.adapter;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;

public abstract class NullSafeBaseAdapter extends BaseAdapter {
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	
}
