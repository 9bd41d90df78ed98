/*
 * Lists the lend requests for one card: onCreate asks CardPackRequestUtil for the first page, and
 * the handler fills the list the adapter shows or toasts the error. The card id and type extras
 * only feed that request.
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
import com.zalnetia.weile.adapter.CardLendListAdapter;
import com.zalnetia.weile.entity.CardLend;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.MyToast;

import java.util.ArrayList;

/**
 * 借卡请求记录：好友向这张卡发来的借卡请求。Extras: cardId 卡Id，cardType 卡类型（文本）。
 */
public class Cardpack_LendRequset extends BaseActivity implements View.OnClickListener {

	private TextView emptyText;
	private String cardId;
	private String cardType;
	/**
	 * The adapter holds this same list, so the handler refills it in place and notifies the
	 * adapter instead of making a new one.
	 */
	private ArrayList<CardLend> lends = new ArrayList<CardLend>();
	private CardLendListAdapter adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CardPackRequestUtil.BorrowCardLendListSuccess:
				lends.clear();
				// A null result is treated as no requests, which leaves the list empty and shows
				// the empty text.
				if (msg.obj != null) {
					lends.addAll((ArrayList<CardLend>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				emptyText.setVisibility(lends.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case CardPackRequestUtil.BorrowCardLendListFail:
				// The request's error text is shown when there is one, otherwise a default.
				MyToast.showToast(Cardpack_LendRequset.this, msg.obj == null ? "获取借卡记录失败" : msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_lend_request);
		cardId = getIntent().getStringExtra("cardId");
		cardType = getIntent().getStringExtra("cardType");
		((TextView) findViewById(R.id.title_text)).setText("借卡请求");
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		emptyText = (TextView) findViewById(R.id.tv_empty);
		emptyText.setText("暂无借卡请求");
		ListView listView = (ListView) findViewById(R.id.lv_list);
		adapter = new CardLendListAdapter(this, lends);
		listView.setAdapter(adapter);
		// Asks for page 1 of 20 entries, once; the list is not refreshed on resume.
		CardPackRequestUtil.getBorrowCardLendList(cardId, cardType, 1, 20, handler);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		}
	}
}
