/*
 * Binds a list of OneCountEntity records to list rows inflated from adapter_one_count, caching
 * each row's child views in a ViewHolder kept in the view's tag so recycled rows skip lookups.
 * Every row shows the entry's icon, nickname and a talk button, while only the row at position 0
 * also shows a header block and divider line. Tapping that header opens a two-item dialog that
 * starts one of two activities. Tapping the talk button starts SingleNearbyPeopleActivity with the
 * row's member number.
 */
package com.zalnetia.weile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AddressBookActivity;
import com.zalnetia.weile.activity.MakeDimensionsHeaderCode;
import com.zalnetia.weile.activity.SingleNearbyPeopleActivity;
import com.zalnetia.weile.entity.OneCountEntity;
import com.zalnetia.weile.net.YdhImageView;

import java.util.ArrayList;

public class OneCountListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context ct;
	/**
	 * Held by reference, so getCount and getView always read the caller's current list contents.
	 */
	private ArrayList<OneCountEntity> list_oneCount;

	/**
	 * @param context
	 * @param list_oneCount
	 *            [一号通列表]
	 */
	public OneCountListAdapter(Context context,
			ArrayList<OneCountEntity> list_oneCount) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list_oneCount = list_oneCount;
		this.ct = context;
	}

	@Override
	public int getCount() {
		return list_oneCount.size();
	}

	@Override
	public Object getItem(int position) {
		return list_oneCount.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_one_count, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = new YdhImageView(
					(ImageView) convertView.findViewById(R.id.iv_icon_special),
					R.drawable.default_avatar);
			viewHolder.tv_nickName = (TextView) convertView
					.findViewById(R.id.tv_nickName);
			viewHolder.tv_detail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			viewHolder.btn_talk = (Button) convertView
					.findViewById(R.id.btn_talk);
			viewHolder.rl_normal_layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_normal_layout);
			viewHolder.rl_first_layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_first_layout);
			// Stored in the tag so the else branch can reuse the same lookups when this view is
			// recycled.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set visibility because a recycled view that was once row 0 would otherwise
		// keep its header and line showing.
		if (position == 0) {
			viewHolder.rl_first_layout.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		} else {
			viewHolder.rl_first_layout.setVisibility(View.GONE);
			convertView.findViewById(R.id.line).setVisibility(View.GONE);
		}
		viewHolder.tv_detail.setVisibility(View.GONE);
		// Attached on every row, but only clickable where the header is visible, which is row 0.
		viewHolder.rl_first_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ct);
				builder.setItems(R.array.add_type,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								// The index refers to R.array.add_type: item 0 opens
								// MakeDimensionsHeaderCode, and any other item opens
								// AddressBookActivity.
								if (which == 0) {
									intent.setClass(ct,
											MakeDimensionsHeaderCode.class);

								} else {
									intent.setClass(ct,
											AddressBookActivity.class);
								}
								ct.startActivity(intent);

							}
						});

				builder.create().show();
			}

		});
		OneCountEntity oneCount = list_oneCount.get(position);
		viewHolder.iv_icon.setImage(oneCount.getIconUrl());
		viewHolder.tv_nickName.setText(oneCount.getNickName());
		String uuid = oneCount.getMemberNo();
		viewHolder.tv_detail.setText(uuid);
		viewHolder.uuid = uuid;
		// The listener reads the number back from the clicked button's tag, so it follows whatever
		// row the view currently shows.
		viewHolder.btn_talk.setTag(uuid);
		viewHolder.btn_talk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ct,
						SingleNearbyPeopleActivity.class);
				intent.putExtra("uuid", (String) v.getTag());
				// Sent as the string "-1" rather than a numeric extra.
				intent.putExtra("distance", "-1");
				ct.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout rl_first_layout;
		public RelativeLayout rl_normal_layout;
		public YdhImageView iv_icon;
		public TextView tv_nickName, tv_detail;
		public Button btn_talk;
		public String uuid;
	}
}
