/*
 * Lists the vouchers with a label for where each one can be used: fixed texts for broad scopes,
 * otherwise the voucher's own name.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.VoucherDetailEntity;

import java.util.ArrayList;

public class VoucherUseScoreAdapter extends NullSafeBaseAdapter {
	
	private ArrayList<VoucherDetailEntity> items;
	private Context context;
	
	public VoucherUseScoreAdapter(ArrayList<VoucherDetailEntity> items,Context context){
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final VoucherDetailEntity item = items.get(position);
		VoucherViewHolder mVoucherDetailViewHolder = null;
		// A holder is created only when a row is inflated; recycled rows reuse the one in their
		// tag.
		if(view == null){
			mVoucherDetailViewHolder = new VoucherViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.adapter_voucher_use_score, null);
			mVoucherDetailViewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(mVoucherDetailViewHolder);
		}
		mVoucherDetailViewHolder = (VoucherViewHolder) view.getTag();
		// useScope 1 gives the store-wide label whatever useObject is. Otherwise, useObject 1 with
		// scope 2 or 4 gives the 乐商 label and scope 3 the 特产 label, and other scopes set no text.
		// Any other useObject shows getName.
		if (item.getUseScope() == 1) {
			mVoucherDetailViewHolder.nameText.setText("全场通用券");
		} else if (item.getUseObject() == 1) {
			if ((item.getUseScope() == 2)|| (item.getUseScope() == 4)) {
				mVoucherDetailViewHolder.nameText.setText("适用于所有乐商");
			} else if (item.getUseScope() == 3) {
				mVoucherDetailViewHolder.nameText.setText("适用于所有特产");
			} 
		} else {
			mVoucherDetailViewHolder.nameText.setText(item.getName());
		}
		return view;
	}
	
	class VoucherViewHolder {
		TextView nameText;
	}

}
