/*
 * Shows nearby users one row per PeopleNearlyEntity, with an avatar, a user name and a sex icon,
 * and reuses row views through a ViewHolder kept in each view's tag.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.PeopleNearlyEntity;
import com.zalnetia.weile.net.YdhImageView;

import java.util.List;

/**附近的人*/
public class PeopleNearlyAdapter extends BaseAdapter
{

	private Context ctx;
	private List<PeopleNearlyEntity> list_peopleNearly;
    private LayoutInflater inflater;
	public PeopleNearlyAdapter(Context ctx,List<PeopleNearlyEntity> list_peopleNearly)
	{
		this.ctx = ctx;
		this.list_peopleNearly = list_peopleNearly;
		inflater = LayoutInflater.from(ctx);
	}
	@Override
	public int getCount()
	{
		return list_peopleNearly.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position, so callers have to read
	 * entries from the list given to the constructor.
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(convertView == null)
		{
			// Inflation and view lookup happen only for a fresh row; a recycled row reuses its
			// cached holder.
			convertView = inflater.inflate(R.layout.init_grid_item, null);
			holder = new ViewHolder();
			holder.head = new YdhImageView((ImageView)convertView.findViewById(R.id.user_head),R.drawable.default_avatar);
			holder.name = (TextView)convertView.findViewById(R.id.user_name);
			holder.sex = (ImageView)convertView.findViewById(R.id.user_sex);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The middle-size icon url wins whenever it is non-null and non-empty, and otherwise the
		// plain icon url is used. Example: middle "" and icon "a" load "a".
		String url = list_peopleNearly.get(position).getIconUrl();
		if(list_peopleNearly.get(position).getMiddleIconUrl() != null &&
				list_peopleNearly.get(position).getMiddleIconUrl().length() > 0){
			holder.head.setImage(list_peopleNearly.get(position).getMiddleIconUrl());
		}else{
			holder.head.setImage(url);
		}
		// Only sex values 0 and 1 set a drawable. With any other value the recycled row's
		// drawable is cleared.
		if(list_peopleNearly.get(position).getSex() == 0){
			holder.sex.setBackgroundResource(R.drawable.male);
		}else if(1 == list_peopleNearly.get(position).getSex()){
			holder.sex.setBackgroundResource(R.drawable.female);
		}else{
			holder.sex.setBackgroundResource(0);
		}
		// The name is set on every bind, so a recycled row never keeps another user's name.
		holder.name.setText(list_peopleNearly.get(position).getUserName());
		return convertView;
	}
	
	private class ViewHolder{
		YdhImageView head;
		TextView name;
		ImageView sex;
	}

}
