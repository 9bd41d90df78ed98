/*
 * Lists mobile top-ups paid for with points, one row per record, showing the amount in yuan, the
 * points deducted, the phone number, the time and a failure label for cancelled records. Rows are
 * recycled through a holder kept in the view tag, and the divider is hidden on the last row.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.ScoreMobileCharge;

import java.util.List;

public class RechargeRecordAdapter extends BaseAdapter {

	private Context context;

	private List<ScoreMobileCharge> charges;

	public RechargeRecordAdapter(Context context,
			List<ScoreMobileCharge> charges) {
		super();
		this.context = context;
		this.charges = charges;
	}

	@Override
	public int getCount() {
		return charges.size();
	}

	@Override
	public Object getItem(int position) {
		return charges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScoreMobileCharge charge = charges.get(position);
		RechargeViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (RechargeViewHolder) convertView.getTag();
		} else {
			viewHolder = new RechargeViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_recharge_recorder, null);
			viewHolder.tvChargeMoney = (TextView) convertView.findViewById(R.id.tv_charge_money);
			viewHolder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
			viewHolder.tvPhoneNumber = (TextView) convertView
					.findViewById(R.id.tv_phone_number);
			viewHolder.tvResult = (TextView) convertView.findViewById(R.id.tv_rechager_result);
			viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_createTime);
			viewHolder.line = convertView.findViewById(R.id.v_line);
			convertView.setTag(viewHolder);
		}
		// With 3 records, only position 2 hides its divider. The else branch restores it because a
		// recycled view may have been the last row before.
		if(charges.size() - 1 == position){
			viewHolder.line.setVisibility(View.GONE);
		} else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		// 显示数据
		viewHolder.tvChargeMoney.setText("(" + charge.getChargeMoney() + "元)");
		viewHolder.tvScore.setText("-" + charge.getScore() + "积分");
		viewHolder.tvPhoneNumber.setText(charge.getPhoneNumber());
		// Only an isCancel value of exactly "1" shows the failure text; any other value, including
		// null, hides the view.
		if ("1".equals(charge.getIsCancel())) {
			viewHolder.tvResult.setText("充值失败");
			viewHolder.tvResult.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvResult.setVisibility(View.GONE);
		}
		viewHolder.tvCreateTime.setText(charge.getCreateTime());
		return convertView;
	}

	class RechargeViewHolder {
		TextView tvChargeMoney;
		TextView tvScore;
		TextView tvPhoneNumber;
		TextView tvResult;
		TextView tvCreateTime;
		// 线
		View line;
	}

}
