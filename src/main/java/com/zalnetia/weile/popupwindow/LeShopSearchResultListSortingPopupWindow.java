/*
 * Drop-down picker that sets the sort order of the shop search results, backed by a
 * SpecialAdapter. The constructor inflates the sorting layout and keeps the label, adapter and
 * overlay view. initViews routes six option views to onClick. Each click writes the adapter's
 * public orderType field, plus orderValue for the two price options, and updates the label.
 * Re_Request hides the overlay, dismisses the popup and has the adapter reset and request.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.SpecialAdapter;

public class LeShopSearchResultListSortingPopupWindow extends BasePopupWindow
		implements View.OnClickListener, PopupWindow.OnDismissListener {

	private Context context;

	private TextView tv_sales_synthesize;// 综合排名
	private TextView tv_sales_volume;// 销量最高
	private TextView tv_price_l;// 价格最低
	private TextView tv_price_h;// 价格最高
	private TextView tv_like;// 好评优先
	private TextView tv_latest_release;// 最新发布

	/**
	 * onClick writes this adapter's orderType and orderValue fields directly; no setters are
	 * involved.
	 */
	private SpecialAdapter adapter;

	private TextView tv_mode;

	private RelativeLayout popu_id;

	public LeShopSearchResultListSortingPopupWindow(Context context, int width,
			int height, TextView tv_sorting, SpecialAdapter adapter,RelativeLayout popu_id) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.pop_le_shoplist_sorting, null), width, height);
		this.context = context;
		// This listener runs on every dismissal, so the overlay is hidden even when no option is
		// chosen.
		this.setOnDismissListener(this);
		this.adapter = adapter;
		this.tv_mode = tv_sorting;
		this.popu_id=popu_id;
	}

	@Override
	public void initViews() {

		tv_sales_synthesize = (TextView) findViewById(R.id.tv_sales_synthesize);
		tv_sales_volume = (TextView) findViewById(R.id.tv_sales_volume);
		tv_price_l = (TextView) findViewById(R.id.tv_price_l);
		tv_price_h = (TextView) findViewById(R.id.tv_price_h);
		tv_like = (TextView) findViewById(R.id.tv_like);
		tv_latest_release = (TextView) findViewById(R.id.tv_latest_release);

		// Six options share this listener; onClick separates them by view id.
		tv_sales_volume.setOnClickListener(this);
		tv_price_l.setOnClickListener(this);
		tv_price_h.setOnClickListener(this);
		tv_like.setOnClickListener(this);
		tv_latest_release.setOnClickListener(this);
		tv_sales_synthesize.setOnClickListener(this);
	}

	@Override
	public void initEvents() {

	}

	@Override
	public void init() {

	}

	@Override
	public void showAsDropDown(View anchor) {
		// The overlay is shown just before the popup opens; onDismiss hides it.
		popu_id.setVisibility(View.VISIBLE);
		super.showAsDropDown(anchor);
	}

	@Override
	public void onDismiss() {
		popu_id.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// orderType codes: 综合排名 is 5, 销量最高 is 1, both price options are 2, 好评优先 is 3, 最新发布 is 4.
		switch (v.getId()) {
		case R.id.tv_sales_synthesize:
			tv_mode.setText("综合排名");
			adapter.orderType = 5;
			Re_Request();
			break;
		case R.id.tv_sales_volume:
			tv_mode.setText("销量最高");
			adapter.orderType = 1;
			Re_Request();
			break;
		// Both price options share orderType 2 and differ only by orderValue: 1 for 价格最低, 2 for
		// 价格最高. orderValue is written only in these two cases. Choosing 销量最高 after 价格最高 therefore
		// leaves orderValue at 2.
		case R.id.tv_price_l:
			tv_mode.setText("价格最低");
			adapter.orderValue = 1;
			adapter.orderType = 2;
			Re_Request();
			break;
		case R.id.tv_price_h:
			tv_mode.setText("价格最高");
			adapter.orderValue = 2;
			adapter.orderType = 2;
			Re_Request();
			break;
		case R.id.tv_like:
			adapter.orderType = 3;
			tv_mode.setText("好评优先");
			Re_Request();
			break;

		case R.id.tv_latest_release:
			adapter.orderType = 4;
			tv_mode.setText("最新发布");
			Re_Request();
			break;
		}
	}

	/**
	 * The order fields are already written when this runs, so reset() and request() follow the new
	 * sort. Example: 价格最低 sets orderValue 1 and orderType 2, then the overlay hides, the popup
	 * closes, and the adapter resets and requests.
	 */
	private void Re_Request() {
		popu_id.setVisibility(View.GONE);
		this.dismiss();
		adapter.reset();
		adapter.request();
	}
}
