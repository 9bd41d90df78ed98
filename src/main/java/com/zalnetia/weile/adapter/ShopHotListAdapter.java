/*
 * Shows hot goods as image rows, and opens the goods detail screen when an image is tapped.
 * getView loads each entry's icon and stores the entry's gid in the image view's tag. One shared
 * click listener reads that tag back, so a recycled row always opens the goods it currently shows.
 * The context given to the constructor is used both to inflate rows and to start the detail
 * activity.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.entity.ShopListEntity;
import com.zalnetia.weile.net.YdhImageView;

import java.util.ArrayList;

public class ShopHotListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<ShopListEntity> collect_data;
	
	public ShopHotListAdapter(Context context, ArrayList<ShopListEntity> collect_data) {
		this.context = context;
		this.collect_data = collect_data;
	}
	/**
	 * Leaves the context and list null, so this constructor only suits code that never asks the
	 * adapter for rows.
	 */
	public ShopHotListAdapter()
	{
		
	}

	@Override
	public int getCount() {
		return collect_data.size();
	}

	@Override
	public Object getItem(int position) {
		return collect_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ShopListEntity collectEntity = collect_data.get(position) ;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_hot_item, null);
			viewHolder = new ViewHolder();
			// YdhImageView wraps the row's image and is given a default picture resource.
			viewHolder.collect_image = new YdhImageView((ImageView) convertView.findViewById(R.id.good_image), R.drawable.non_pic_defaults);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The gid tag and the click listener are set again on every bind, because a recycled row
		// may now show different goods.
		viewHolder.collect_image.setImage(collectEntity.getIcon());
        ((ImageView) convertView.findViewById(R.id.good_image) ).setTag(collectEntity.getGid());
        ((ImageView) convertView.findViewById(R.id.good_image)).setOnClickListener(onClickShop);
		return convertView;
	}
	/**
	 * One listener serves every row; the goods id comes from the tapped view's tag, not from a
	 * captured position.
	 */
	View.OnClickListener onClickShop = new View.OnClickListener() {
        public void onClick(View v) {
            String gid = (String) v.getTag();
            Intent intent = new Intent(context, SpecialtyInformationActivity.class);
            // Below KITKAT the activity is opened single-top and reordered to the front, so
            // tapping again reuses the running detail screen instead of stacking another.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            // The goods id is sent in the intent's type field, not as an extra; a null id becomes
            // the text "null".
            intent.setType(gid+"");
            context.startActivity(intent);
        }
    };
	public class ViewHolder{
		public YdhImageView collect_image;
		public TextView collect_content;
	}
	
}
