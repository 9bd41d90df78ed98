/*
 * Sets an ExpandableListView's layout height to the measured height of every group row and every
 * child row, plus the height of an extra view v. Rows are counted whether or not their group is
 * expanded.
 */
package com.zalnetia.weile.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class Utility {
	public static void setListViewHeightBasedOnChildren(
			ExpandableListView listView, View v, boolean isHeaderRL) {
		ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getGroupCount(); i++) {
			LogUitl.SystemOut("listAdapter.getGroupCount() = "
					+ listAdapter.getGroupCount());
			LogUitl.SystemOut("listView   " + listView.isGroupExpanded(i));

			// Children are counted for every group regardless of isGroupExpanded, so collapsed
			// groups still add their children's height.
			for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
				View listItem = listAdapter.getChildView(i, j, true, null,
						listView);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
				LogUitl.SystemOut("child = " + listItem.getMeasuredHeight());
			}
			View listItem = listAdapter.getGroupView(i, true, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
			LogUitl.SystemOut("GroupCount = " + listItem.getMeasuredHeight());
		}

		int viewHeight = 0;
		viewHeight = v.getHeight();
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Without isHeaderRL the laid-out height of v is used, which is 0 before v has been laid
		// out; with it, v is measured unconstrained instead.
		if (!isHeaderRL) {
			params.height = totalHeight + viewHeight;
		} else {
			v.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			params.height = totalHeight
					+ v.getMeasuredHeight();
		}
		LogUitl.SystemOut(" params.height = " + params.height);

		LogUitl.SystemOut("viewHeight  = " + viewHeight);

		listView.setLayoutParams(params);

	}
}
