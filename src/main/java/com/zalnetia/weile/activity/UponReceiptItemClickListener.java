/*
 * Handles taps on the rows that are neither shop rows nor product rows by logging the tapped
 * position under the activity's simple class name, and does nothing else.
 */
package com.zalnetia.weile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalnetia.weile.utils.LogUitl;

/**
 * UponReceiptOrderActivity：列表只把店铺行、商品行以外的行（表头表尾）交给这里；这些行不打开任何页面。
 */
class UponReceiptItemClickListener implements AdapterView.OnItemClickListener {

	private final UponReceiptOrderActivity activity;

	UponReceiptItemClickListener(UponReceiptOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only logs, so a tap on a header or footer row has no visible effect.
		LogUitl.LogD(activity.getClass().getSimpleName(), "item " + position);
	}
}
