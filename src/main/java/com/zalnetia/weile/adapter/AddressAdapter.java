/*
 * Binds a list of delivery addresses to list rows, showing the contact name, mobile number and the
 * location joined to the street address. A row's view holder is stored in the view's tag, so the
 * child lookups run once per inflated view and recycled views reuse them. A row whose isDefault is
 * non-zero gets the highlighted background and a default marker before its detail text.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.DeliveryAddressEntity;

import java.util.ArrayList;

public class AddressAdapter extends NullSafeBaseAdapter{
	
	private Context context;
	private ArrayList<DeliveryAddressEntity> addresses;
    private Handler handler;
	
	public AddressAdapter(Context context, ArrayList<DeliveryAddressEntity> addresses,Handler handler) {
		super();
		this.context = context;
		this.addresses = addresses;
		this.handler = handler;
	}


	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int i) {
		return addresses.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {
		AddressViewHolder holder;
		// A null view means no recycled row is available; only then is the layout inflated and its
		// child views looked up.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.include_mine_shoppingaddress_compile_item, null);
			holder = new AddressViewHolder();
			holder.mainLayout = (RelativeLayout) view.findViewById(R.id.rl_main);
			holder.name = (TextView) view.findViewById(R.id.tv_shoppingaddress_name);
			holder.phone = (TextView) view.findViewById(R.id.tv_shoppingaddress_phone);
			holder.detail = (TextView) view.findViewById(R.id.tv_shoppingaddress_detail);
			view.setTag(holder);

		} else {
			holder = (AddressViewHolder) view.getTag();
		}
		DeliveryAddressEntity address = addresses.get(i);
		// Both branches set the background and the detail text, so a recycled view that last
		// showed the default address is reset to white. Only 0 counts as non-default.
		if(address.getIsDefault() == 0){
			holder.mainLayout.setBackgroundColor(Color.WHITE);
			holder.detail.setText(address.getLocation()+address.getAddress());
		}else{
			holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.home_menu_bg));
			holder.detail.setText("[默认] "+ address.getLocation()+address.getAddress());
		}
		
		holder.name.setText(address.getPersName());
		holder.phone.setText(address.getPersMobile());
        
		return view;
	}
	
	public class AddressViewHolder{
		 public RelativeLayout mainLayout;
		 public TextView name;
		 public TextView phone;
		 public TextView detail;
	}

}
