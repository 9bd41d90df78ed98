/*
 * Builds the home page ad list: each row shows an ad image through YdhImageView with a default
 * picture, plus a read badge shown when the ad's isRead is 1. Image height is fixed from the
 * screen width measured once in the constructor.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.ADEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.List;

public class HomePageADListAdapter extends BaseAdapter {
	private Context context;
	private List<ADEntity> list_adEntity;
	private int width;

	/**
	 * The no-argument constructor sets no context, list or width.
	 */
	public HomePageADListAdapter() {
		super();
	}

	public HomePageADListAdapter(Context context, List<ADEntity> list_adEntity) {
		super();
		this.context = context;
		this.list_adEntity = list_adEntity;
		width = ScreenUtil.getScreenWidth(context);
	}

	@Override
	public int getCount() {
		return list_adEntity.size();
	}

	@Override
	public Object getItem(int position) {
		return list_adEntity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ADEntity adEntity = list_adEntity.get(position);
		ViewHolderNew viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.homepage_ad_list_item, null);
			viewHolder = new ViewHolderNew();
			((ImageView) convertView.findViewById(R.id.ad_image_homepage))
					.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, (width / 5) * 2));
			viewHolder.ad_image = new YdhImageView(
					((ImageView) convertView
							.findViewById(R.id.ad_image_homepage)),
					R.drawable.non_pic_defaults);
			viewHolder.ad_isread = (ImageView) convertView
					.findViewById(R.id.ad_image_isread);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderNew) convertView.getTag();
		}
		viewHolder.ad_image.setImage(adEntity.getAd_imageURL());
		// The holder keeps the ad id and the read flag, as a string, alongside the views.
		viewHolder.adId = adEntity.getAd_id();
		viewHolder.isRead = String.valueOf(adEntity.getIsRead());
		// Only 1 shows the badge; any other value hides it, which also clears a badge left on a
		// recycled row.
		if (adEntity.getIsRead() == 1) {
			viewHolder.ad_isread.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ad_isread.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolderNew {
		public YdhImageView ad_image;
		public String adId;
		public String isRead;
		public ImageView ad_isread;
	}
}
