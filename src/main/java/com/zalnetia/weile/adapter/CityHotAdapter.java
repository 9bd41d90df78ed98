/*
 * Shows hot cities in a grid, one text cell each. The cell at selectedPosition is drawn in
 * title_color with white text, and the others use selector backgrounds.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.CityEntity;
import com.zalnetia.weile.utils.CommonTool;

import java.util.List;

public class CityHotAdapter extends NullSafeBaseAdapter {
	private Context context;
	private List<CityEntity> cities;
	private GridView gridView;
	/**
	 * Defaults to 0, so the first city is highlighted. setSelectedPosition only stores the value
	 * and does not redraw.
	 */
	private int selectedPosition=0;
	
	public CityHotAdapter(Context key, List<CityEntity> cities,GridView gridView) {
		this.context = key;
		this.cities = cities;
		this.gridView=gridView;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class CityHotViewHolder {
		public LinearLayout layout;
		public TextView name;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored. Because no holder is
		// reused, the unselected branch never has to reset the text colour.
		CityHotViewHolder holder=new CityHotViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.areas_hot_item, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_bg);
			holder.name =(TextView) convertView.findViewById(R.id.city_hot_txt);
		
		CityEntity regionDO = cities.get(position);
		CommonTool.setTextViewContent(holder.name,regionDO.getRegion_name());
		// The cell's tag carries the city's region id as an Integer, for code that reads the
		// clicked cell.
		holder.name.setTag(Integer.valueOf(regionDO.getRegion_id()));
		if(selectedPosition == position){
			holder.layout.setBackgroundResource(R.color.title_color);
			holder.name.setBackgroundResource(R.color.title_color);
			holder.name.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			holder.layout.setBackgroundResource(R.drawable.city_select_bg_selector);
			holder.name.setBackgroundResource(R.drawable.core_white_pink_selector);
		}
		return convertView;
	}
}
