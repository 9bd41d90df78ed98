/*
 * Shows a list of delivery addresses, each row with a default-address checkbox plus delete and
 * edit buttons. The adapter registers itself as the click listener for those three controls and,
 * on click, posts a Message to the handler given by the caller: what 7 with the address entity
 * when a checkbox becomes checked, what 4 with the address id for delete, and what 8 with the
 * entity for edit. Each control carries its row's data in its view tag, rewritten on every bind,
 * so the shared listener knows which address was clicked without tracking positions.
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
import com.zalnetia.weile.entity.DeliveryAddressEntity;

import java.util.ArrayList;

public class SelectAddressAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList<DeliveryAddressEntity> list_deliveryAddress;
	/**
	 * Receives every row action; the caller owns it and decides what what values 4, 7 and 8 do.
	 */
	private Handler handler;
	
	public SelectAddressAdapter(Context context,
			ArrayList<DeliveryAddressEntity> list_deliveryAddress, Handler handler) {
		this.context = context;
		this.list_deliveryAddress = list_deliveryAddress;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list_deliveryAddress.size();
	}

	@Override
	public Object getItem(int position) {
		return list_deliveryAddress.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.include_mine_shoppingaddress_compile_item, null);
			holder = new ViewHolder();
			holder.cb_shoppingaddress_isdefault = (CheckBox)convertView.findViewById(R.id.cb_shoppingaddress_isdefault);
			holder.btn_shoppingaddress_del = (Button)convertView.findViewById(R.id.btn_shoppingaddress_del);
			holder.btn_shoppingaddress_compile = (Button)convertView.findViewById(R.id.btn_shoppingaddress_compile);
			holder.tv_shoppingaddress_name = (TextView)convertView.findViewById(R.id.tv_shoppingaddress_name);
			holder.tv_shoppingaddress_phone = (TextView)convertView.findViewById(R.id.tv_shoppingaddress_phone);
			holder.tv_shoppingaddress_city = (TextView)convertView.findViewById(R.id.tv_shoppingaddress_city);
			holder.tv_shoppingaddress_postcode = (TextView)convertView.findViewById(R.id.tv_shoppingaddress_postcode);
			holder.tv_shoppingaddress_detail = (TextView)convertView.findViewById(R.id.tv_shoppingaddress_detail);
			
			// Listeners are attached only once at inflation; this works because the per-row data
			// comes from tags that getView refreshes on each bind.
			holder.cb_shoppingaddress_isdefault.setOnClickListener(this);
			holder.btn_shoppingaddress_del.setOnClickListener(this);
			holder.btn_shoppingaddress_compile.setOnClickListener(this);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		DeliveryAddressEntity deliveryAddress = list_deliveryAddress.get(position);
		// Delete needs only the id, while edit and the checkbox get the whole entity.
		holder.btn_shoppingaddress_del.setTag(deliveryAddress.getAddressId());
		holder.btn_shoppingaddress_compile.setTag(deliveryAddress);
		
		holder.cb_shoppingaddress_isdefault.setTag(deliveryAddress);
		// The current default row is checked and made unclickable, so only a non-default address
		// can send the set-default message.
		if (deliveryAddress.getIsDefault() == 1) {
			holder.cb_shoppingaddress_isdefault.setChecked(true);
			holder.cb_shoppingaddress_isdefault.setClickable(false);
		} else {
			holder.cb_shoppingaddress_isdefault.setChecked(false);
			holder.cb_shoppingaddress_isdefault.setClickable(true);
		}
		holder.tv_shoppingaddress_name.setText(deliveryAddress.getPersName());
		holder.tv_shoppingaddress_phone.setText(deliveryAddress.getPersMobile());
		holder.tv_shoppingaddress_city.setText(deliveryAddress.getLocation());
		holder.tv_shoppingaddress_postcode.setText(deliveryAddress.getPostcode());
		holder.tv_shoppingaddress_detail.setText(deliveryAddress.getAddress());

		return convertView;
	}
	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so the same listener serves all rows and all three controls.
		switch (v.getId()) {
		case R.id.cb_shoppingaddress_isdefault:
			// The checkbox has already toggled itself when the click arrives, so this reads the
			// new state; unchecking sends nothing and the box stays unchecked until the list is
			// rebound.
			boolean isChecked = ((CheckBox)v).isChecked();
			if (isChecked) {
				Message  message8 = new Message();
				message8.what=7;
				message8.obj = (DeliveryAddressEntity)v.getTag();
				handler.sendMessage(message8);
			}
			break;
		case R.id.btn_shoppingaddress_del:
			Message message = new Message();
			message.what = 4;
			// The tag holds the address id set during binding, not the entity.
			message.obj = (String)v.getTag();
			handler.sendMessage(message);
			break;
		case R.id.btn_shoppingaddress_compile:
			DeliveryAddressEntity deliveryAddress = (DeliveryAddressEntity)v.getTag();
			// A null tag means the row was never bound, in which case no edit message is sent.
			if (deliveryAddress!=null) {
				Message message2 = new Message();
				message2.what=8;
				message2.obj = deliveryAddress;
				handler.sendMessage(message2);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Holds the row's child views in the row's tag so a recycled row is rebound without
	 * findViewById calls.
	 */
	public class ViewHolder {
		public CheckBox cb_shoppingaddress_isdefault;
		public Button btn_shoppingaddress_del;
		public Button btn_shoppingaddress_compile;
		public TextView tv_shoppingaddress_name;
		public TextView tv_shoppingaddress_phone;
		public TextView tv_shoppingaddress_city;
		public TextView tv_shoppingaddress_postcode;
		public TextView tv_shoppingaddress_detail;
		
	}

}
