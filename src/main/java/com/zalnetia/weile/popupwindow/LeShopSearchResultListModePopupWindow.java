/*
 * Drop-down picker that sets the ordering mode of the shop search results. It inflates the shop
 * list mode layout but drives a LeShopSearchResultListAdapter. It shows the caller's rl_popu_bg
 * overlay while open and hides it on dismissal. Each of the three options sets the label text and
 * a mode code on the adapter. Re_Request then closes the popup and makes the adapter reset and
 * request.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.LeShopSearchResultListAdapter;

/**
 * 乐-商店 列表
 */
public class LeShopSearchResultListModePopupWindow extends BasePopupWindow implements
		View.OnClickListener, PopupWindow.OnDismissListener {
	private Context context;
	private TextView tv_i_like;
	private TextView tv_nearest;
	private TextView tv_top_rated;

	/**
	 * Label owned by the caller that shows the selected mode.
	 */
	private TextView tv_mode;
	private LeShopSearchResultListAdapter adapter;
	/**
	 * Overlay toggled VISIBLE in showAsDropDown and GONE in onDismiss and Re_Request.
	 */
	private RelativeLayout rl_popu_bg;
	public LeShopSearchResultListModePopupWindow(Context context, int width, int height,
			TextView tv_model, LeShopSearchResultListAdapter adapter,RelativeLayout rl_popu_bg) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.pop_le_shop_list_mode, null), width, height);
		this.context = context;
		this.setOnDismissListener(this);
		this.tv_mode = tv_model;
		this.adapter = adapter;
		this.rl_popu_bg=rl_popu_bg;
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
		rl_popu_bg.setVisibility(View.VISIBLE);
		super.showAsDropDown(anchor);
	}

	@Override
	public void onDismiss() {
		rl_popu_bg.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// 离我最近 maps to mode 1, 评价最高 to 2 and 我喜欢的 to 3. Unknown ids do nothing.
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
	 * Called after setMode, so the adapter already holds the new mode when reset() and request()
	 * run. The overlay is also hidden by onDismiss once dismiss() fires the listener.
	 */
	private void Re_Request() {
		rl_popu_bg.setVisibility(View.GONE);
		this.dismiss();
		adapter.reset();
		adapter.request();
	}
}
