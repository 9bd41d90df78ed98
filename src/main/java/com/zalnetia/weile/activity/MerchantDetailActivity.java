/*
 * Builds a vertical column of text lines in code, without a layout file, from the intent: order
 * number, goods order id, goods id and status. Each line is its label followed by the value, and a
 * missing value is shown as an empty string.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 订单详情（由已完成订单列表打开）：显示传入的订单编号、商品订单编号和订单状态。
 * 传入 OID、orderNO、good_id、good_stock_id、goodsOrderId、bright、orderStatus、where。
 */
public class MerchantDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		addLine(content, "订单编号：", intent.getStringExtra("orderNO"));
		addLine(content, "商品订单编号：", intent.getStringExtra("goodsOrderId"));
		addLine(content, "商品：", intent.getStringExtra("good_id"));
		// Only status "6" is turned into 已完成; any other status is shown as the raw string, so "3"
		// shows 订单状态：3.
		addLine(content, "订单状态：", "6".equals(intent.getStringExtra("orderStatus")) ? "已完成"
				: intent.getStringExtra("orderStatus"));
		setContentView(content);
	}

	private void addLine(LinearLayout content, String label, String value) {
		TextView line = new TextView(this);
		line.setText(label + (value == null ? "" : value));
		content.addView(line);
	}
}
