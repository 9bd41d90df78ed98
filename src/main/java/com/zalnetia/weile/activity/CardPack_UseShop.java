/*
 * Lists the stores passed in the "shop" extra through ShopListAdapter2, using an empty list when
 * the extra is missing. The handler redraws the list from that same list when it receives
 * shopLoadWhat.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ShopListAdapter2;
import com.zalnetia.weile.entity.Store;

import java.util.ArrayList;

/**
 * 可使用门店
 */
public class CardPack_UseShop extends BaseActivity {
	private ImageButton backButton;

	private ListView listView;
	private ArrayList<Store> shops;
	private ShopListAdapter2 shopAdapter;
	private final int shopLoadWhat = 901;
	private final int shopFailWhat = 902;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case shopLoadWhat:
				refreshList();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initViews() {
		shops = (ArrayList<Store>) getIntent()
				.getSerializableExtra("shop");
		// A missing extra gives an empty list, so the adapter never holds null.
		if (shops == null)
			shops = new ArrayList<Store>();
		backButton = (ImageButton)findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.list);
		shopAdapter = new ShopListAdapter2(this, shops);
		listView.setAdapter(shopAdapter);
	}

	private void refreshList() {
		// Redraws the rows from the shops list that the adapter was built on.
		shopAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_shop_list);
		initViews();
	}
}
