/*
 * Lists commission records, each with member name, a signed amount, a relative time, merchant
 * name, a coloured state label and an avatar. Rows are recycled through a static holder. Each bind
 * installs a new click listener that opens Commission_Refund_Detail for that record's money id.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.Commission_Refund_Detail;
import com.zalnetia.weile.entity.MyCommissionDetailEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.CircleImageView;

import java.util.ArrayList;

public class CommissionAdapter extends NullSafeBaseAdapter {

	private Context context;
	private ArrayList<MyCommissionDetailEntity> items;
	private int type = 0;

	public CommissionAdapter() {

	}

	public CommissionAdapter(Context context,
			ArrayList<MyCommissionDetailEntity> items, int type) {
		this.context = context;
		this.items = items;
		this.type = type;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyCommissionDetailEntity entity = items.get(position);

		CommissionViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.commission_list_item, null);

			holder = new CommissionViewHolder();
			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.main_rl);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.merchantView = (TextView) convertView
					.findViewById(R.id.tv_merchant);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.user_avatar);

			convertView.setTag(holder);

		} else {
			holder = (CommissionViewHolder) convertView.getTag();
		}

		holder.nameView.setText(entity.getMemberName());
		// The money value is turned into a string and passed through two StringUtils formatters
		// before the plus sign is put in front.
		holder.priceView
				.setText("+"
						+ StringUtils.getAmoutForTwoZero2(StringUtils.getAmout(String
								.valueOf(entity.getMoney()))));
		holder.timeView.setText(DateUtil.getFriendTime2(entity.getAddTime()));
		holder.merchantView.setText(entity.getMerchantName());

		// Only states 0 and 1 set the label text and colour; other values leave the label as it
		// was last bound.
		switch (entity.getState()) {
		case 0:
			holder.statusView.setText("未消费");
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.commission_unpay));
			break;

		case 1:
			holder.statusView.setText("已消费");
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.commission_pay));
			break;
		}

		// With no icon URL the avatar shows the default image.
		if(entity.getIconUrl() != null){
			ImageLoaderHelper.displayImageWithPlaceholder(entity.getIconUrl(), holder.avatar,R.drawable.default_avatar);
		} else {
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		// A new listener per bind captures this row's entity, so a recycled row opens the detail
		// of the record it now shows; the money id is sent as a string extra.
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("moneyId", entity.getMoneyId() + "");
				intent.setClass(context, Commission_Refund_Detail.class);
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	/**
	 * Static nested, so holders keep no reference to the adapter.
	 */
	static class CommissionViewHolder {

		public CircleImageView avatar;
		public TextView nameView;
		public TextView timeView;
		public TextView priceView;
		public TextView merchantView;
		public TextView statusView;
		public RelativeLayout rootLayout;
	}
}
