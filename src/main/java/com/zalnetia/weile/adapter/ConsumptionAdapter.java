/*
 * Binds card-pack usage history records to list rows, each showing the approval time, an amount or
 * use count, earned points, and a comment button. The type and cardType passed in choose the
 * amount label and the cardType extra sent to the comment screen. Rows whose review state is "1"
 * hide the button; otherwise tapping it opens LeShopIWantCommentActivity for that record's id.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopIWantCommentActivity;
import com.zalnetia.weile.entity.CardPackUseHistory;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;

public class ConsumptionAdapter extends BaseAdapter {

	private ArrayList<CardPackUseHistory> list;
	private Context context;
	/**
	 * type 1 selects count-or-amount labelling by cardType and sends cardType 4 when commenting;
	 * type 0 sends 3.
	 */
	private int type;
	private int cardType;
	
	public ConsumptionAdapter(Context context,
			ArrayList<CardPackUseHistory> list, int type, int cardType) {
		this.context = context;
		this.list = list;
		this.type = type;
		this.cardType = cardType;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		CardPackUseHistory mConsumption = list.get(position);
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.cardpack_consumption_listitem, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
			holder.btn_comment = (Button) convertView.findViewById(R.id.btn_comment);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//消费时间
		CommonTool.setTextViewContent(holder.tv_time, mConsumption.getApprovalTime());
		//消费金额
		if (!TextUtils.isEmpty(mConsumption.getConsumeAmount()) && !mConsumption.getConsumeAmount().equals("null")) {
			// For example, type 1 with cardType 1 and amount "3" shows "消费次数 : 3 次". With cardType
			// 2, or any type other than 1, the amount is formatted through StringUtils.getAmout.
			if (type == 1) {
				if (cardType == 2) {
					holder.tv_price.setText("消费金额" + " : " + StringUtils.getAmout(mConsumption.getConsumeAmount()));
				} else if (cardType == 1) {
					holder.tv_price.setText("消费次数" + " : " + mConsumption.getConsumeAmount() + " 次");
				}
			} else {
				holder.tv_price.setText("消费金额" + " : " + StringUtils.getAmout(mConsumption.getConsumeAmount()));
			}
		}else{
			holder.tv_price.setText("消费金额" + " : 未知");
		}
		//积分
		if (!TextUtils.isEmpty(mConsumption.getIntegral())) {
			holder.tv_point.setText("获得" + "积分" + " : " + mConsumption.getIntegral());
			holder.tv_point.setVisibility(View.VISIBLE);
		}else{
			holder.tv_point.setVisibility(View.GONE);
		}
		//点评
		if ("1".equals(mConsumption.getReviewState())) {
			holder.btn_comment.setVisibility(View.GONE);
		}else{
			holder.btn_comment.setVisibility(View.VISIBLE);
			// The record id is stored on the button so the shared click logic reads the id of
			// whatever record the recycled button currently shows.
			holder.btn_comment.setTag(mConsumption.getId());
			holder.btn_comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String id = (String) v.getTag();
					// An empty id does nothing, so no comment screen opens without a source.
					if (!TextUtils.isEmpty(id)) {
						Intent intent_more_leShopComment = new Intent(context, LeShopIWantCommentActivity.class);	
						intent_more_leShopComment.putExtra("sourceId", id);
						
						// A type other than 0 or 1 starts the activity with no cardType extra.
						if (type == 1) {
							intent_more_leShopComment.putExtra("cardType", 4);
						} else if(type == 0){
							intent_more_leShopComment.putExtra("cardType", 3);
						}
						context.startActivity(intent_more_leShopComment);
					}
				}
			});
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_time;
		TextView tv_price;
		TextView tv_point;
		Button btn_comment;
	}
}
