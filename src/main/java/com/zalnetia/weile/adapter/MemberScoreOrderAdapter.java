/*
 * Binds exchange orders from the shared MemberScoreOrderList into rows held by a ViewHolder,
 * turning each order's products JSON into a one-line title and its numeric state into a label
 * through stateText. A tap passes the order as an intent extra, launched through the fragment
 * while it is attached and through the activity otherwise.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IntegralCommintOrderActivity;
import com.zalnetia.weile.entity.IntegralProduct;
import com.zalnetia.weile.entity.MemberScoreOrder;
import com.zalnetia.weile.entity.MemberScoreOrderList;
import com.zalnetia.weile.fragment.IntegralRecorderFragment;

import java.util.List;

/**
 * 积分兑换记录: one row per exchange order (first product, points spent, state). The order list
 * object is kept by reference, so the fragment's in-place changes show after
 * notifyDataSetChanged. A row opens the order in IntegralCommintOrderActivity, where a shipped
 * order can be confirmed as received.
 */
public class MemberScoreOrderAdapter extends BaseAdapter {

	private Activity activity;
	private MemberScoreOrderList orderList;
	private IntegralRecorderFragment fragment;

	public MemberScoreOrderAdapter(Activity activity, MemberScoreOrderList orderList,
			IntegralRecorderFragment fragment) {
		this.activity = activity;
		this.orderList = orderList;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// A null list object or a null inner list both give zero rows, so the adapter can be built
		// before the first load.
		return orderList == null || orderList.getList() == null ? 0 : orderList.getList().size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 1 待发货, 2 已发货(待收货), 3 已完成 */
	public static String stateText(int state) {
		// Any other state value gives an empty string, so the row's state label stays blank.
		switch (state) {
		case 1:
			return "待发货";
		case 2:
			return "待收货";
		case 3:
			return "已完成";
		default:
			return "";
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Views are found once per inflated row and kept in the ViewHolder tag, so recycled
			// rows skip findViewById.
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_member_score_order, null);
			holder = new ViewHolder();
			holder.orderNoText = (TextView) convertView.findViewById(R.id.tv_order_no);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_product_title);
			holder.scoreText = (TextView) convertView.findViewById(R.id.tv_product_score);
			holder.stateText = (TextView) convertView.findViewById(R.id.tv_order_state);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_order_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MemberScoreOrder order = orderList.getList().get(position);
		holder.orderNoText.setText("订单号 : " + order.getOrderNo());
		String title = "";
		// products holds a JSON array and only its first product is shown, as title x number; e.g.
		// a first item titled 茶杯 with number 2 gives 茶杯 x 2. An empty string, an empty array or
		// bad JSON leaves the title blank, since the exception is only printed.
		if (!TextUtils.isEmpty(order.getProducts())) {
			try {
				List<IntegralProduct> products = JSONArray.parseArray(order.getProducts(), IntegralProduct.class);
				if (products != null && products.size() > 0) {
					title = products.get(0).getTitle() + " x " + products.get(0).getNumber();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		holder.titleText.setText(title);
		holder.scoreText.setText(order.getOrderTotalPrice() + "积分");
		holder.stateText.setText(stateText(order.getState()));
		holder.timeText.setText(order.getCreateTime());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, IntegralCommintOrderActivity.class);
				intent.putExtra("order", order);
				// Fragment.startActivity throws when the fragment is not attached to an activity,
				// so a detached fragment falls back to the adapter's activity.
				if (fragment != null && fragment.isAdded()) {
					fragment.startActivity(intent);
				} else {
					activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView orderNoText;
		TextView titleText;
		TextView scoreText;
		TextView stateText;
		TextView timeText;
	}
}
