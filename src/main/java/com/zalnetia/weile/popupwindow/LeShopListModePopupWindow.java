/*
 * Drop-down picker that sets the ordering mode of the shop list. The constructor keeps the label
 * to rewrite, the list adapter and an overlay view, and registers itself as the dismiss listener.
 * initViews routes three option views to onClick. A click sets the label text and an integer mode
 * on the adapter. Re_Request then hides the overlay, dismisses the popup and has the adapter reset
 * and request.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.LeShopListAdapter;

/**
 * 乐-商店 列表
 * 
 */
public class LeShopListModePopupWindow extends BasePopupWindow implements
		View.OnClickListener, PopupWindow.OnDismissListener {
	private Context context;
	private TextView tv_i_like;
	private TextView tv_nearest;
	private TextView tv_top_rated;

	/**
	 * Caller's label that displays the chosen mode; only onClick writes to it.
	 */
	private TextView tv_mode;
	private LeShopListAdapter adapter;

	private RelativeLayout popu_id;

	public LeShopListModePopupWindow(Context context, int width, int height,
			TextView tv_model, LeShopListAdapter adapter,RelativeLayout popu_id) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.pop_le_shop_list_mode, null), width, height);
		this.context = context;
		this.setOnDismissListener(this);
		this.tv_mode = tv_model;
		this.adapter = adapter;
		this.popu_id=popu_id;
	}

	@Override
	public void initViews() {
		tv_i_like = (TextView) findViewById(R.id.tv_i_like);
		tv_nearest = (TextView) findViewById(R.id.tv_nearest);
		tv_top_rated = (TextView) findViewById(R.id.tv_top_rated);

		tv_i_like.setOnClickListener(this);
		tv_nearest.setOnClickListener(this);
		tv_top_rated.setOnClickListener(this);
	}

	@Override
	public void initEvents() {

	}

	@Override
	public void init() {

	}

	@Override
	public void showAsDropDown(View anchor) {
		// The overlay is shown before the popup opens and is hidden again in onDismiss.
		popu_id.setVisibility(View.VISIBLE);
		super.showAsDropDown(anchor);
	}

	@Override
	public void onDismiss() {
		popu_id.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Mode codes: 离我最近 sends 1, 评价最高 sends 2, 我喜欢的 sends 3. The case order does not matter
		// because ids are matched exactly.
		switch (v.getId()) {
		case R.id.tv_nearest:
			tv_mode.setText("离我最近");
			adapter.setMode(1);
			Re_Request();
			break;
		case R.id.tv_top_rated:
			tv_mode.setText("评价最高");
			adapter.setMode(2);
			Re_Request();
			break;
		case R.id.tv_i_like:
			tv_mode.setText("我喜欢的");
			adapter.setMode(3);
			Re_Request();
			break;
		}
	}

	/**
	 * setMode has already run when this is called, so reset() and request() follow the new mode.
	 * The overlay is set to GONE here, and again by onDismiss when dismiss() fires the listener.
	 */
	private void Re_Request() {
		popu_id.setVisibility(View.GONE);
		this.dismiss();
		adapter.reset();
		adapter.request();
	}
}
