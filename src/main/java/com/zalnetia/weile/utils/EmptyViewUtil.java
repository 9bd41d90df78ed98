/*
 * Attaches an empty-state view to a list view, adding it to the layout first when it is not on
 * screen yet.
 */
package com.zalnetia.weile.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/** 列表空白时显示的视图 */
public class EmptyViewUtil {

	/** 空视图未在界面上时加到列表的父布局里，再设为列表的空视图 */
	public static void setEmptyView(AdapterView<?> listView, View emptyView) {
		if (listView == null || emptyView == null) {
			return;
		}
		// The view is added only when it has no parent and the list's parent is a ViewGroup; it
		// uses the list's layout params so it takes the list's place.
		if (emptyView.getParent() == null && listView.getParent() instanceof ViewGroup) {
			((ViewGroup) listView.getParent()).addView(emptyView, listView.getLayoutParams());
		}
		listView.setEmptyView(emptyView);
	}
}
