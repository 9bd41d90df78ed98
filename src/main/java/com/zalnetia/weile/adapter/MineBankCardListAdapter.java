/*
 * Binds bank-card entities into rows that show the bank and subbranch, the holder name, the card
 * number and the province/city, with delete, edit and set-default controls. The adapter is the
 * click listener for all three controls. getView stores in each control's tag what a click needs,
 * and onClick turns that tag into a Message for the Handler given by the owner. what 4 carries a
 * card id to delete, 7 a card id to make default, and 8 the whole entity to edit.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.MineBankCardEntity;

import java.util.ArrayList;


public class MineBankCardListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<MineBankCardEntity> list;
	private Handler handler;

	public MineBankCardListAdapter(Context context, ArrayList<MineBankCardEntity> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Views are inflated only when no recycled row is offered. Recycled rows reuse the
			// ViewHolder cached in the tag, so every view below must be set on each call or the
			// row keeps the previous card's values.
			convertView = LayoutInflater.from(context).inflate(R.layout.include_mine_bankcard_compile_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cb_bankcard_isdefault = (CheckBox) convertView.findViewById(R.id.cb_bankcard_isdefault);
			viewHolder.btn_bankcard_del = (Button) convertView.findViewById(R.id.btn_bankcard_del);
			viewHolder.btn_bankcard_compile = (Button) convertView.findViewById(R.id.btn_bankcard_compile);
			viewHolder.tv_bankcard_bankName = (TextView) convertView.findViewById(R.id.tv_bankcard_bankName);
			viewHolder.tv_bankcard_userName = (TextView) convertView.findViewById(R.id.tv_bankcard_userName);
			viewHolder.tv_bankcard_bankAddress = (TextView) convertView.findViewById(R.id.tv_bankcard_bankAddress);
			viewHolder.tv_bankcard_bankNo = (TextView) convertView.findViewById(R.id.tv_bankcard_bankNo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MineBankCardEntity mbce = list.get(position);
		// The delete and default controls carry only the card id, which onClick casts back to a
		// String. The edit button carries the whole entity so the handler gets every field.
		viewHolder.btn_bankcard_del.setTag(mbce.getId());
		viewHolder.btn_bankcard_compile.setTag(mbce);// 传递整个对象
		viewHolder.cb_bankcard_isdefault.setTag(mbce.getId());
		viewHolder.cb_bankcard_isdefault.setOnClickListener(this);
		// A value of 1 marks the default card: its box is checked and made unclickable so it
		// cannot be toggled off. Any other value leaves the box open to become default. Both
		// branches set clickable explicitly because a recycled row may have held either kind.
		if (mbce.getIsdefault() == 1) {// 已是默认卡
			viewHolder.cb_bankcard_isdefault.setChecked(true);
			viewHolder.cb_bankcard_isdefault.setClickable(false);// 取消点击
		} else {
			viewHolder.cb_bankcard_isdefault.setChecked(false);
			viewHolder.cb_bankcard_isdefault.setClickable(true);
		}
		viewHolder.tv_bankcard_userName.setText(mbce.getBankCardName());
		viewHolder.btn_bankcard_del.setOnClickListener(this);
		viewHolder.btn_bankcard_compile.setOnClickListener(this);

		// Shows the bank id, three spaces, then the subbranch in parentheses; for example, bank
		// "A" and subbranch "B" give "A   (B)".
		viewHolder.tv_bankcard_bankName.setText(mbce.getBankId() + "   " + "(" + mbce.getBankCardSubbranch() + ")");
		viewHolder.tv_bankcard_bankNo.setText(mbce.getBankCardNum());
		// The address is written when both province and city are non-null, and cleared otherwise.
		if ((mbce.getBankCardProvinceId() != null) && (mbce.getBankCardCityId() != null)) {
			viewHolder.tv_bankcard_bankAddress.setText(mbce.getBankCardProvinceId() + "   " + mbce.getBankCardCityId());
		} else {
			viewHolder.tv_bankcard_bankAddress.setText("");
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_bankcard_isdefault:
			CheckBox cb = (CheckBox) v;
			cb.isChecked();
			// A CheckBox toggles its checked state before its click listener runs, so this reads
			// the new state. Only the change to checked sends what 7; unchecking sends nothing.
			if (cb.isChecked()) {// 选中时通知设为默认卡
				Message msg2 = new Message();
				msg2.what = 7;
				msg2.obj = (String) v.getTag();
				handler.sendMessage(msg2);
			}
			break;
		case R.id.btn_bankcard_del:
			Message msg = new Message();
			msg.what = 4;
			msg.obj = (String) v.getTag();
			handler.sendMessage(msg);
			break;
		case R.id.btn_bankcard_compile:
			MineBankCardEntity mbce = (MineBankCardEntity) v.getTag();// 传递过来是整个对象
			// A row bound without an entity tag sends nothing on edit.
			if (mbce != null) {
				Message msg3 = new Message();
				msg3.what = 8;
				msg3.obj = mbce;
				handler.sendMessage(msg3);
			}
			break;
		default:
			break;
		}
	}

	public class ViewHolder {/*
							 * 保存每个控件，可以有效的节省时间， Cache:存储为ViewHolder
							 */
		public Button btn_bankcard_del;// 删除
		public Button btn_bankcard_compile;// 编辑
		public TextView tv_bankcard_bankName;// 银行名称(支行)
		public TextView tv_bankcard_userName;// 持卡人姓名
		public TextView tv_bankcard_bankAddress;// 开户行地址(省市)
		public TextView tv_bankcard_bankNo;// 银行卡账号
		public CheckBox cb_bankcard_isdefault;// 是否默认

	}

}
