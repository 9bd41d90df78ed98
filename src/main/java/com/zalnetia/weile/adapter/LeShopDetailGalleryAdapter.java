/*
 * Supplies a Gallery with one fixed-width thumbnail per LeShopDetailImageEntity. It passes the
 * small image address to YdhImageView when present and the big one otherwise.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopDetailImageEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;

public class LeShopDetailGalleryAdapter extends BaseAdapter{
	private ArrayList<LeShopDetailImageEntity> list;
	private Context context;
	
	public LeShopDetailGalleryAdapter(Context context,ArrayList<LeShopDetailImageEntity> list){
		this.context=context;
		this.list=list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeShopDetailImageEntity leShopImage=list.get(position);
		// A new ImageView is built on every call and convertView is ignored. Its width is 80 dip
		// converted with ScreenUtil.dip2px, and its height matches the parent.
		ImageView iv=new ImageView(context);
		iv.setLayoutParams(new Gallery.LayoutParams(ScreenUtil.dip2px(80.0F), ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// When both addresses are null, the view is returned with no image set.
		if(leShopImage.getSmallImage()!=null){
			new YdhImageView(iv, Integer
					.valueOf(R.drawable.non_pic_defaults)).setImage(leShopImage.getSmallImage());
		}else if(leShopImage.getBigImage()!=null){
			new YdhImageView(iv, Integer
					.valueOf(R.drawable.non_pic_defaults)).setImage(leShopImage.getBigImage());
		}
		return iv;
	}
	
}
