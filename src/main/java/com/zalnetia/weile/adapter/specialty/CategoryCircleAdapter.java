/*
 * Shows product categories as circular buttons with a name below. Each button is tinted from a
 * fixed palette of eight colors. It loads the category image, or a fixed icon for the appended
 * "more" entry. Taps on the button or on the whole cell go through one shared listener. That
 * listener reads the position from the view's tag and forwards it to an OnItemClickListener set by
 * the caller.
 */
package com.zalnetia.weile.adapter.specialty;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.entity.specialty.DesignationProductCategoryEntity;
import com.zalnetia.weile.entity.specialty.DesignationProductCategoryEntity.ProductClass;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.view.leshop.CircleButton;

import java.util.ArrayList;
import java.util.List;

public class CategoryCircleAdapter extends NullSafeBaseAdapter {
	private DesignationProductCategoryEntity categories;
	private OnItemClickListener itemClickListener;
	private List<Integer> colors = new ArrayList<Integer>();
	/**
	 * The tag must hold an Integer position. The parent passed on is null, and the id is the
	 * clicked view's resource id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(itemClickListener!=null && v!=null) {
				int pos = (Integer) v.getTag();
				itemClickListener.onItemClick(null, v, pos, v.getId());
			}
		}
	};

	/**
	 * The entity given here is used as is; only setCategories appends the "more" entry.
	 */
	public CategoryCircleAdapter(Context context, DesignationProductCategoryEntity entity) {
		this.categories = entity;
		initColors(context);
	}
	
	/**
	 * Eight colors in a fixed order; the row at position n is tinted with entry n.
	 */
	private void initColors(Context context) {
		Resources recource = context.getResources();
		colors.clear();
		colors.add(recource.getColor(R.color.app_specialty_home_type_01));
		colors.add(recource.getColor(R.color.app_specialty_home_type_02));
		colors.add(recource.getColor(R.color.app_specialty_home_type_03));
		colors.add(recource.getColor(R.color.app_specialty_home_type_04));
		colors.add(recource.getColor(R.color.app_specialty_home_type_05));
		colors.add(recource.getColor(R.color.app_specialty_home_type_06));
		colors.add(recource.getColor(R.color.app_specialty_home_type_07));
		colors.add(recource.getColor(R.color.app_specialty_home_type_08));
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	/**
	 * Null is ignored and the old data stays. Each call appends one entry flagged isMoreType and
	 * named "更多" to the passed entity's own list. Passing the same entity twice therefore leaves
	 * two such entries.
	 */
	public void setCategories(DesignationProductCategoryEntity entity) {
		
		if(entity!=null) {
			this.categories = entity;
			ProductClass moreclass = new ProductClass();
			moreclass.isMoreType = true;
			entity.productClass.add(moreclass);
	
			entity.productClass.get(entity.productClass.size()-1).name = "更多";
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return categories == null || categories.productClass == null ? 0 : categories.productClass.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.productClass.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView ==  null) {
			convertView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_home_special_type_item,  null);
		}
		final ProductClass classes = (ProductClass) getItem(position);
		if(classes!=null) {
			convertView.setVisibility(View.VISIBLE);
			CircleButton btnPic = (CircleButton) convertView.findViewById(R.id.item_pic);
			// Button and cell both get the shared listener and the position tag, so a tap on
			// either reaches the same callback.
			btnPic.setOnClickListener(clickListener);
			btnPic.setTag(position);
			TextView textName = (TextView) convertView.findViewById(R.id.item_text);

			// The "more" entry gets a fixed drawable. Other categories load classes.imageUrl into
			// the button, with a transparent placeholder.
			if(classes.isMoreType) {
				btnPic.setImageResource(R.drawable.icon_class_more);
				btnPic.setColor(colors.get(position));			
			}else {
				btnPic.setColor(colors.get(position));
				ImageLoaderHelper.displayImageWithFlag(classes.imageUrl, btnPic, R.drawable.color_alpla_0, true);
			}
			textName.setText(classes.name);
		}else {
			convertView.setVisibility(View.INVISIBLE);
		}
		// Set on every bind so a reused cell carries its current position, not the one it was
		// first built for.
		convertView.setTag(position);
		convertView.setOnClickListener(clickListener);
		return convertView;
	}
}
