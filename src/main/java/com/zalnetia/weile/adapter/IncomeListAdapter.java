/*
 * Shows income records in an expandable list. Each group is one date, with its week label, and its
 * children are that date's reward entries, each with a signed amount in yuan and an item name.
 * Group and child views reuse holders stored in their tags.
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

public class IncomeListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<InComeListEntity> groups;
	private Handler handler;

	/**
	 * The handler refreshes the list when it gets any message, so posting from another thread
	 * leads to notifyDataSetChanged on the thread that created it.
	 */
	public IncomeListAdapter(Context context, ArrayList<InComeListEntity> groups) {
		this.context = context;
		this.groups = groups;
		handler = new Handler() {
			public void handleMessage(Message msg) {
				IncomeListAdapter.this.notifyDataSetChanged();
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * A null argument is ignored, so the current groups stay in place.
	 */
	public void setData(ArrayList<InComeListEntity> groups) {
		if (groups != null) {
			this.groups = groups;
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the child index, not the entity; getGroup does the same for groups.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The child comes from its group's content list; the indexes must be inside both lists.
		InComeDetailEntity entity = groups.get(groupPosition).getContentList().get(childPosition);
		IncomeChildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.funds_incomelist_child_item, null);
			holder = new IncomeChildViewHolder();
			holder.moneyText = (TextView) convertView.findViewById(R.id.funds_income_money);
			holder.detailText = (TextView) convertView.findViewById(R.id.funds_income_text);
			holder.taxText = (TextView) convertView.findViewById(R.id.funds_income_tax);
			convertView.setTag(holder);
		} else {
			holder = (IncomeChildViewHolder) convertView.getTag();
		}

		String money;
		// The raw amount is scaled by 0.001 and shown with three decimals; for example, "12345"
		// becomes "12.345". Any parse failure, null included, gives "0.000".
		DecimalFormat df2 = new DecimalFormat("#0.000");
		try {
			double value = Double.parseDouble(entity.getRewardAmount());
			money = df2.format(value * 0.001);
		} catch (Exception ex) {
			ex.printStackTrace();
			money = "0.000";
		}

		// Types not listed show the unsigned amount and hide taxText, so nothing is kept from a
		// recycled view.
		switch (entity.getType()) {
		// credited amounts
		case 1:
		case 4:
		case 7:
		case 8:
		case 10:
		case 20:
		case 21:
		case 22:
			money = "+ " + money + " 元";
			break;
		// debited amounts
		case 2:
		case 5:
		case 6:
		case 9:
		case 40:
			// Type 5 uses the raw reward amount without scaling or formatting; for example,
			// "12345" shows as "- 12345 元".
			if (entity.getType() == 5) {
				money = entity.getRewardAmount();
				money = "- " + money + " 元";
			} else {
				money = "- " + money + " 元";
			}
			break;
		}
		// The same colour is used for every entry, whether it is a credit or a debit.
		holder.moneyText.setTextColor(context.getResources().getColor(R.color.oldtitle_bg));
		holder.moneyText.setText(money);
		holder.taxText.setVisibility(View.GONE);
		holder.detailText.setText(entity.getRewaredItemName());
		return convertView;
	}

	/**
	 * Each group's child count is the size of its content list.
	 */
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getContentList().size();
	}

	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Only the date and week text come from the group; isExpanded is not used.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		InComeListEntity entity = groups.get(groupPosition);
		IncomeGroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.funds_incomelist_group_item, null);
			holder = new IncomeGroupViewHolder();
			holder.dateView = (TextView) convertView.findViewById(R.id.funds_income_date);
			holder.weekView = (TextView) convertView.findViewById(R.id.funds_income_week);
			convertView.setTag(holder);
		} else {
			holder = (IncomeGroupViewHolder) convertView.getTag();
		}

		holder.dateView.setText(entity.getDate());
		holder.weekView.setText(entity.getWeek());
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private class IncomeChildViewHolder {
		public TextView moneyText;
		public TextView detailText;
		public TextView taxText;
	}

	private class IncomeGroupViewHolder {
		public TextView dateView;
		public TextView weekView;
	}
}
