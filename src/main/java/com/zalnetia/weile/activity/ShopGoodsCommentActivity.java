/*
 * The adapter gets the list view and the gid and fetches pages itself, so the activity only wires
 * the back button and starts the first request.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ShopGoodsCommentAdapter;

/**
 * 商品的全部评价: the pages of comments on one goods item, by its "gid" extra.
 */
public class ShopGoodsCommentActivity extends BaseActivity {

	private ShopGoodsCommentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_goods_comment);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_goods_comment);
		// getStringExtra gives null when the gid extra is absent, and that null is passed to the
		// adapter as is.
		adapter = new ShopGoodsCommentAdapter(this, listView, getIntent().getStringExtra("gid"));
		adapter.request();
	}
}
