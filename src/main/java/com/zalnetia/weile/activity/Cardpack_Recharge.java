/*
 * Lists a membership card's recharge combos: onCreate fetches them by card_id, and the handler
 * turns each combo into one text row for a plain ArrayAdapter. Tapping a row opens CardPack_pay
 * with that combo. userCard_id and shopname are only passed on to the payment screen.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.CardCombo;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;

/**
 * 会员卡充值：列出电子会员卡的充值套餐，选中后到 CardPack_pay 下单支付（orderType 5）。
 * Extras: card_id 电子会员卡Id，userCard_id 用户的卡Id，shopname 商家名称。
 */
public class Cardpack_Recharge extends BaseActivity implements View.OnClickListener {

	private ListView comboList;
	private TextView emptyText;
	private String cardId;
	private String userCardId;
	private String shopName;
	private ArrayList<CardCombo> combos = new ArrayList<CardCombo>();
	/**
	 * Rows are built in the same order as combos, so a row's list position is also the index of
	 * its combo.
	 */
	private ArrayList<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CardPackRequestUtil.LoadVcardMemberComboSuccess:
				combos.clear();
				// Both lists are cleared together so they stay the same length.
				rows.clear();
				if (msg.obj != null) {
					combos.addAll((ArrayList<CardCombo>) msg.obj);
				}
				for (CardCombo combo : combos) {
					// Each row shows the combo name, its price and the amount it adds, with both
					// amounts formatted by StringUtils.getAmout.
					rows.add(combo.getComboName() + "  ¥" + StringUtils.getAmout(combo.getPrice())
							+ " (充值 ¥" + StringUtils.getAmout(combo.getRechargeAmount()) + ")");
				}
				adapter.notifyDataSetChanged();
				// An empty or null result shows "该卡暂无充值套餐" instead of a blank list.
				emptyText.setVisibility(combos.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case CardPackRequestUtil.LoadVcardMemberComboFail:
				MyToast.showToast(Cardpack_Recharge.this, msg.obj == null ? "获取充值套餐失败" : msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_recharge);
		cardId = getIntent().getStringExtra("card_id");
		userCardId = getIntent().getStringExtra("userCard_id");
		shopName = getIntent().getStringExtra("shopname");

		((TextView) findViewById(R.id.title_text)).setText("会员卡充值");
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		emptyText = (TextView) findViewById(R.id.tv_empty);
		emptyText.setText("该卡暂无充值套餐");
		comboList = (ListView) findViewById(R.id.lv_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		comboList.setAdapter(adapter);
		comboList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Cardpack_Recharge.this, CardPack_pay.class);
				// The position indexes combos directly, which depends on rows and combos matching.
				// orderType 5 is the value this screen sends for recharges.
				intent.putExtra("combo", combos.get(position));
				intent.putExtra("orderType", 5);
				intent.putExtra("userCard_id", userCardId);
				intent.putExtra("shopname", shopName);
				startActivity(intent);
			}
		});
		// Combos are fetched once, when the screen is created.
		CardPackRequestUtil.getMerchantVcardMemberCombo(cardId, handler);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		}
	}
}
