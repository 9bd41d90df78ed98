/*
 * Lists the stores where a ticket can be used, showing name, phone, address and distance, and
 * opens the map screen for a tapped store. Each row view carries two keyed tags: the view holder
 * under tag_one and the bound Store under tag_two, so setting the store does not replace the
 * holder. A tap wraps that store into a one-element LeShopEntity list for LeShopAllMapActivity.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopAllMapActivity;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.entity.Store;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;

/**
 * @describe 使用的门店
 */
public class UseShopAdapter extends BaseAdapter implements ListAdapter {

	private Context context;

	private ArrayList<Store> list;

	public UseShopAdapter(Context context, ArrayList<Store> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Store.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Store shop = list.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cardpack_shop_listitem, null);
			holder = new ViewHolder();
			
			holder.tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_distance=(TextView) convertView.findViewById(R.id.tv_distance);
			// A keyed tag is used so that tag_two on the same view can hold the store.
			convertView.setTag(R.id.tag_one, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_one);
		}

		holder.tv_shopname.setText(shop.getName());
		// Empty values set blank text so that a recycled row does not show the previous store's
		// phone, address or distance.
		if (!TextUtils.isEmpty(shop.getPhone())) {
			holder.tv_phone.setText("电话 : " + shop.getPhone());
		} else {
			holder.tv_phone.setText("");
		}
		if (!TextUtils.isEmpty(shop.getAddress())) {
			holder.tv_address.setText("地址 : " + shop.getAddress());
		} else {
			holder.tv_address.setText("");
		}
		if (!TextUtils.isEmpty(shop.getDistance())) {
			
			// The distance string goes through StringUtils.getDistance and is shown as " < value
			// km".
			holder.tv_distance.setText(" < " + StringUtils.getDistance(shop.getDistance()) + "km");
		} else {
			holder.tv_distance.setText("");
		}
		
		// Rebound on every getView, so the click reads the store now shown in the row.
		convertView.setTag(R.id.tag_two, shop);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Store shop = (Store) v.getTag(R.id.tag_two);
				if (shop != null) {
					Intent intent = new Intent(context, LeShopAllMapActivity.class);
					// Builds the one-store list the map activity expects; the coordinates become
					// strings through concatenation and the merchant id comes from the store id.
					ArrayList<LeShopEntity> list = new ArrayList<LeShopEntity>();
					LeShopEntity entity = new LeShopEntity();
					entity.setName(shop.getName());
					entity.setLat("" + shop.getLatitude());
					entity.setLng("" + shop.getLongitude());
					entity.setMerchantId(shop.getId());
					list.add(entity);
					intent.putExtra("list_allLeShop", list);
					// The isSkip flag is passed as true together with the list in the
					// "list_allLeShop" extra.
					intent.putExtra("isSkip", true);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		// 商家名称
		TextView tv_shopname;
		// 电话
		TextView tv_phone;
		// 地址
		TextView tv_address;
		//距离km
		TextView tv_distance;
	}

}
