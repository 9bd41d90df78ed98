/*
 * Shows the recharge history of one user's card. The list and adapter are set up in onCreate and
 * filled from each reply to the request made in onResume, or a toast shows why the request failed.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CardRecordAdapter;
import com.zalnetia.weile.entity.CardComboRecord;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.MyToast;

import java.util.ArrayList;

/**
 * 会员卡充值记录。Extras: userCard_id 用户的卡Id，shopname 商家名称。
 */
public class Cardpack_RechargeRecord extends BaseActivity implements View.OnClickListener {

	private TextView emptyText;
	private String userCardId;
	/**
	 * Shared with CardRecordAdapter, so replies refill it in place and call notifyDataSetChanged.
	 */
	private ArrayList<CardComboRecord> records = new ArrayList<CardComboRecord>();
	private CardRecordAdapter adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CardPackRequestUtil.LoadVcardMemberComboOrderSuccess:
				records.clear();
				// A null result counts as no records, so the empty text appears.
				if (msg.obj != null) {
					records.addAll((ArrayList<CardComboRecord>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case CardPackRequestUtil.LoadVcardMemberComboOrderFail:
				// Shows the request's error text if there is one, otherwise a default.
				MyToast.showToast(Cardpack_RechargeRecord.this, msg.obj == null ? "获取充值记录失败" : msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_recharge_record);
		userCardId = getIntent().getStringExtra("userCard_id");
		((TextView) findViewById(R.id.title_text)).setText("充值记录");
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		emptyText = (TextView) findViewById(R.id.tv_empty);
		emptyText.setText("暂无充值记录");
		ListView listView = (ListView) findViewById(R.id.lv_list);
		adapter = new CardRecordAdapter(this, records);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the history is fetched again each time the
		// screen comes back, e.g. after returning from another screen. Only page 1 is requested.
		CardPackRequestUtil.getMerchantVcardComboOrdreMemberList(userCardId, 1, handler);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		}
	}
}
