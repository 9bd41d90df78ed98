/*
 * Shows income records as an expandable list: each group is a day with date and week labels, and
 * each child is one record from that day's content list. Children show a signed, coloured amount
 * chosen by the record's type, plus the record's item name. setFundsList swaps in a new list and
 * refreshes at once, while refresh posts a message so the refresh runs on the handler's thread.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.InComeDetailEntity;
import com.zalnetia.weile.entity.InComeListEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FundsInComeListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<InComeListEntity> content_list;
	private Handler handler;
	
	public FundsInComeListAdapter(Context context,ArrayList<InComeListEntity> content_list){
		this.context=context;
		this.content_list=content_list;
		// The handler binds to the looper of the thread that builds the adapter and, whatever the
		// message, only refreshes the view.
		handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				notifyDataSetChanged();
				super.handleMessage(msg);
			}
		};
	}

	public void setFundsList(ArrayList<InComeListEntity> content_list) {
		// A null list is ignored, so the adapter keeps its previous data.
		if (content_list != null) {
			this.content_list = content_list;
			notifyDataSetChanged();
		}
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// getChild and getChildId just echo the position; getChildView reads the record from
		// content_list itself.
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return content_list.get(groupPosition).getContentList().size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		InComeDetailEntity icde=content_list.get(groupPosition).getContentList().get(childPosition);
		ChildViewHolder viewHolder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.funds_incomelist_child_item, null);
			viewHolder=new ChildViewHolder();
			viewHolder.funds_income_money=(TextView) convertView.findViewById(R.id.funds_income_money);
			viewHolder.funds_income_text=(TextView) convertView.findViewById(R.id.funds_income_text);
			viewHolder.funds_income_tax=(TextView) convertView.findViewById(R.id.funds_income_tax);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ChildViewHolder)convertView.getTag();
		}
		// Amounts are scaled and fixed to three decimals: "1500" parses to 1500, times 0.001 gives
		// 1.5, formatted "1.500". A null or non-numeric amount throws inside the try and shows as
		// "0.000".
		DecimalFormat df=new DecimalFormat("#0.000");
		String amount_str;
		try {
			double amount = Double.parseDouble(icde.getRewardAmount()) * 0.001;
			amount_str = df.format(amount);
		} catch (Exception e) {
			e.printStackTrace();
			amount_str="0.000";
		}
		switch(icde.getType()){
		// Types listed here are shown as credits: green text, a plus sign, and the tax view
		// hidden.
		case 1:
		case 4:
		case 7:
		case 8:
		case 10:
		case 20:
		case 21:
		case 22:
			viewHolder.funds_income_money.setTextColor(context.getResources().getColor(R.color.greentext));
			viewHolder.funds_income_money.setText("+ "+amount_str+" 元");
			viewHolder.funds_income_tax.setVisibility(View.GONE);
			break;
		// These types are debits in red with a minus sign; type 5 alone shows the raw amount
		// string unscaled, so "1500" reads "- 1500 元" rather than "- 1.500 元".
		case 2:
		case 5:
		case 6:
		case 9:
		case 40:
			viewHolder.funds_income_money.setTextColor(context.getResources().getColor(R.color.red));
			if(icde.getType()==5){
				String phoneamount=icde.getRewardAmount();
				viewHolder.funds_income_money.setText("- "+phoneamount+" 元");
			}else{
				viewHolder.funds_income_money.setText("- "+amount_str+" 元");
			}
			viewHolder.funds_income_tax.setVisibility(View.GONE);
			break;
		}	
		viewHolder.funds_income_text.setText(icde.getRewaredItemName());
		return convertView;
	}
	
	private void setFundsInComeText(){
		
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return content_list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		InComeListEntity ice=content_list.get(groupPosition);
		GroupViewHolder viewHolder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.funds_incomelist_group_item, null);
			viewHolder=new GroupViewHolder();
			viewHolder.funds_income_date=(TextView)convertView.findViewById(R.id.funds_income_date);
			viewHolder.funds_income_week=(TextView)convertView.findViewById(R.id.funds_income_week);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(GroupViewHolder)convertView.getTag();
		}
		viewHolder.funds_income_date.setText(ice.getDate());
		viewHolder.funds_income_week.setText(ice.getWeek());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private class ChildViewHolder{
		public TextView funds_income_money,funds_income_text,funds_income_tax;
	}
	private class GroupViewHolder{
		public TextView funds_income_date,funds_income_week;
	}
	public void refresh(){
		// Posts an empty Message; the handler ignores its content and calls notifyDataSetChanged,
		// so refresh can be called from a thread other than the one that built the adapter.
		handler.sendMessage(new Message());
	}
}
