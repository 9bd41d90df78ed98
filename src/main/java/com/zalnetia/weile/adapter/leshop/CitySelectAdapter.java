/*
 * Fills a list with cities from a list of CityEntity rows. Each row shows a region name. The row
 * whose name equals the selected region is drawn in red with its icon shown, and every other row
 * is gray with the icon gone. Row views are reused through a holder kept in the view's tag.
 */
package com.zalnetia.weile.adapter.leshop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.CityEntity;
import com.zalnetia.weile.utils.CommonTool;

import java.util.List;

public class CitySelectAdapter extends NullSafeBaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CityEntity> cities;
	/**
	 * Compared by exact string equality with each entity's region name; null marks no row.
	 */
	private String selectedRegion;

	
	public CitySelectAdapter() {}
	
	public CitySelectAdapter(Context context, List<CityEntity> cities) {
		this.context = context;
		this.cities = cities;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Only stores the name; rows already on screen keep their look until getView runs for them
	 * again, for example after notifyDataSetChanged.
	 */
	public void setSelectedRegion(String selectedRegion) {
		this.selectedRegion = selectedRegion;
	}

	@Override
	public int getCount() {
		return cities == null ? 0 : cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities == null ? null : cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder viewHolder = null;
		// A new row looks up its two child views once and keeps them in the tag, so a reused row
		// skips findViewById.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_le_shop_list_sub_type, null);
			viewHolder = new CityViewHolder();
			
			viewHolder.selectedIcon = (ImageView)convertView.findViewById(R.id.iv_selected);
			viewHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (CityViewHolder)convertView.getTag();
		}
		
		CityEntity entity = (CityEntity)getItem(position);
		if(entity!=null) {
			CommonTool.setTextViewContent(viewHolder.name, entity.getRegion_name());
			
			// Both branches set color and icon visibility, because a reused row may still show the
			// previous city's selected state.
			if(selectedRegion != null && selectedRegion.equals(entity.getRegion_name())) {
				viewHolder.name.setTextColor(WeiLeApplication.instance.getResources().getColor(R.color.red));
				viewHolder.selectedIcon.setVisibility(View.VISIBLE);
			}else {
				viewHolder.name.setTextColor(WeiLeApplication.instance.getResources().getColor(R.color.gray));
				viewHolder.selectedIcon.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	public class CityViewHolder{
		public ImageView selectedIcon;
		public TextView name;
	}
}
