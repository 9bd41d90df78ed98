/*
 * Shows a list of service entries as rows with an image and a name, and reuses row views through a
 * holder kept in each view's tag. getItem and getItemId return fixed values (null and 0), so only
 * getCount and getView depend on the list.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopServiceEntivity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CommonTool;

import java.util.List;

/**
 *  乐商服务列表
 */
public class LeShopServiceAdapter extends NullSafeBaseAdapter{
	private Context context;
	private List<LeShopServiceEntivity> items;
	private LayoutInflater inflater;
	

	/**
	 * Keeps a reference to the caller's list rather than a copy, so changes to that list show up
	 * once the list view refreshes.
	 */
	public LeShopServiceAdapter(Context context, List<LeShopServiceEntivity> items){
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ServiceViewHolder holder = null;
		LeShopServiceEntivity bean = items.get(position);
		
		// A row is inflated only when no recycled view is offered. Otherwise the holder saved with
		// setTag is reused, which skips the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_le_shop_service, null);
			holder = new ServiceViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_serviceImage);
			holder.name = (TextView) convertView.findViewById(R.id.tv_serviceName);
				
			convertView.setTag(holder);
		}else {
			holder = (ServiceViewHolder) convertView.getTag();
		}
		// Both fields are set on every call, including reused rows, so a recycled row never keeps
		// the previous entry's image or name. The default drawable shows until the image loads.
		ImageLoaderHelper.displayImageWithPlaceholder(bean.getServiceImageUrl(), holder.icon,
				R.drawable.leshang_icon_facilities_services_default);
		CommonTool.setTextViewContent(holder.name, bean.getServiceName());
		return convertView;
	} 
	
	private class ServiceViewHolder{
		ImageView icon;
		TextView name;
	}
}
