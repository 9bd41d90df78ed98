/*
 * Drop-down picker that sets the distance filter of the shop search results. It reuses the shop
 * list distance layout but drives a LeShopSearchResultListAdapter. Its overlay comes from the
 * caller as rl_popu_bg. The constructor stores the label, adapter and overlay, and initViews
 * routes the seven option views to onClick. The overlay is shown in showAsDropDown and hidden in
 * onDismiss. A choice updates the label and the adapter's distance, then Re_Request closes the
 * popup and makes the adapter reset and request.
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
public class LeShopSearchResultListDistancePopupWindow extends BasePopupWindow implements
		View.OnClickListener, PopupWindow.OnDismissListener {
	private Context context;
	private TextView tv_all;
	private TextView tv_one_thousand_meters;
	private TextView tv_two_thousand_meters;
	private TextView tv_three_thousand_meters;
	private TextView tv_five_thousand_meters;
	private TextView tv_ten_thousand_meters;
	private TextView tv_full_city;

	/**
	 * Caller's label for the chosen distance; onClick is the only writer.
	 */
	private TextView tv_distance;

	private LeShopSearchResultListAdapter adapter;

	/**
	 * Overlay shown while the popup is open and set to GONE in onDismiss and Re_Request.
	 */
	private RelativeLayout rl_popu_bg;

	public LeShopSearchResultListDistancePopupWindow(Context context, int width,
			int height, TextView tv_item_distance, LeShopSearchResultListAdapter adapter,RelativeLayout rl_popu_bg) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.pop_le_shop_list_distance, null), width, height);
		this.context = context;
		// Self-registration means any dismissal, not just a choice, runs onDismiss and hides
		// rl_popu_bg.
		this.setOnDismissListener(this);
		this.tv_distance = tv_item_distance;
		this.adapter = adapter;
		this.rl_popu_bg=rl_popu_bg;
	}

	@Override
	public void initViews() {
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_one_thousand_meters = (TextView) findViewById(R.id.tv_one_thousand_meters);
		tv_two_thousand_meters = (TextView) findViewById(R.id.tv_two_thousand_meters);
		tv_three_thousand_meters = (TextView) findViewById(R.id.tv_three_thousand_meters);
		tv_five_thousand_meters = (TextView) findViewById(R.id.tv_five_thousand_meters);
		tv_ten_thousand_meters = (TextView) findViewById(R.id.tv_ten_thousand_meters);
		tv_full_city = (TextView) findViewById(R.id.tv_full_city);

		// One listener for all seven options; the view id picks the branch in onClick.
		tv_all.setOnClickListener(this);
		tv_one_thousand_meters.setOnClickListener(this);
		tv_two_thousand_meters.setOnClickListener(this);
		tv_three_thousand_meters.setOnClickListener(this);
		tv_five_thousand_meters.setOnClickListener(this);
		tv_ten_thousand_meters.setOnClickListener(this);
		tv_full_city.setOnClickListener(this);
	}

	@Override
	public void initEvents() {

	}

	@Override
	public void init() {

	}

	@Override
	public void showAsDropDown(View anchor) {
		// The overlay becomes visible before the popup is shown under the anchor.
		rl_popu_bg.setVisibility(View.VISIBLE);
		super.showAsDropDown(anchor);
	}

	@Override
	public void onDismiss() {
		rl_popu_bg.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Distances are whole metres: 1km gives 1000, 3km gives 3000, 10km gives 10000. 全部 sends 0
		// and 全城 sends -1. An id not listed falls through and leaves the label and adapter
		// unchanged.
		switch (v.getId()) {
		case R.id.tv_all:
			tv_distance.setText("全部");
			adapter.setDistance(0);
			Re_Request();
			break;
		case R.id.tv_one_thousand_meters:
			tv_distance.setText("1km");
			adapter.setDistance(1000);
			Re_Request();
			break;
		case R.id.tv_two_thousand_meters:
			tv_distance.setText("2km");
			adapter.setDistance(2000);
			Re_Request();
			break;
		case R.id.tv_three_thousand_meters:
			tv_distance.setText("3km");
			adapter.setDistance(3000);
			Re_Request();
			break;
		case R.id.tv_five_thousand_meters:
			tv_distance.setText("5km");
			adapter.setDistance(5000);
			Re_Request();
			break;
		case R.id.tv_ten_thousand_meters:
			tv_distance.setText("10km");
			adapter.setDistance(10000);
			Re_Request();
			break;
		case R.id.tv_full_city:
			tv_distance.setText("全城");
			adapter.setDistance(-1);
			Re_Request();
			break;
		}
	}

	/**
	 * Order of steps: hide the overlay, dismiss, reset, then request. The distance set just before
	 * is already in the adapter when reset() and request() run. Choosing 1km leads to
	 * setDistance(1000) followed by this sequence.
	 */
	private void Re_Request() {
		rl_popu_bg.setVisibility(View.GONE);
		this.dismiss();
		adapter.reset();
		adapter.request();
	}
}
