/*
 * Binds a list of SubProductClass entries to rows that show each entry's name. The entry's class
 * id and parent name are also stored in the row's view holder, so code holding the row view can
 * read them from its tag. The list is held by reference, so changes made to it appear after
 * notifyDataSetChanged.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.SubProductClass;

import java.util.List;

public class SpecialListSubTypeAdatpter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Leaves the inflater and list null, so getCount and getView work only after the two-argument
	 * constructor.
	 */
	public SpecialListSubTypeAdatpter() {
		super();
	}
	private Context context;

	  public SpecialListSubTypeAdatpter(Context context, List<SubProductClass> list_leShopSubTypeEntity) {
		this.context=context;
       this.list_leShopSubTypeEntity=list_leShopSubTypeEntity;
        inflater = LayoutInflater.from(context);
    }

	private List<SubProductClass> list_leShopSubTypeEntity ;
	
	
	@Override
	public int getCount() {
		return list_leShopSubTypeEntity.size();
	}

	@Override
	public Object getItem(int position) {
		return list_leShopSubTypeEntity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecialsubTypeViewHoler viewHolder;
		SubProductClass leShopSubTypeEntity=list_leShopSubTypeEntity.get(position);
		if (convertView == null) {
			convertView =inflater.inflate(R.layout.adapter_le_shop_list_sub_type, null);
			viewHolder = new SpecialsubTypeViewHoler();
			viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SpecialsubTypeViewHoler) convertView.getTag();
		}
		viewHolder.tv_name.setText(leShopSubTypeEntity.getName());
		// The holder fields are overwritten on every bind, so a recycled row carries the values of
		// the entry it now shows.
		viewHolder.type=leShopSubTypeEntity.getClassId();
		viewHolder.parentName=leShopSubTypeEntity.parentName;
		return convertView;
	}
	  /**
	   * Kept as the row view's tag; type holds the entry's class id.
	   */
	  public class SpecialsubTypeViewHoler {
           public TextView tv_name;
           public String type;
           public String parentName;
    }

}
