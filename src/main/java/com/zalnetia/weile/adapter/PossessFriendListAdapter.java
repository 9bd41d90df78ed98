/*
 * Shows friends as rows with a nickname and a round avatar whose placeholder depends on gender.
 * The adapter is also the click listener for every row: getView tags each row with its holder
 * under one key and its friend under another, and onClick reads that friend back to open the
 * friend's detail screen.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircle_FriendDetail;
import com.zalnetia.weile.entity.PossessFriend;
import com.zalnetia.weile.net.ImageLoaderHelper;

import java.util.ArrayList;

public class PossessFriendListAdapter extends BaseListAdapter implements View.OnClickListener {
  private Context context;
  private ArrayList<PossessFriend> friends;

  public PossessFriendListAdapter(Context context, ArrayList<PossessFriend> friends) {
    this.context = context;
    this.friends = friends;
  }

  @Override
  public int getCount() {
    return friends.size();
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
		final PossessFriend friend = friends.get(position);
		PossessFriendViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cardpack_possessfriends_item,null);
			holder = new PossessFriendViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_userName);
			
			// Keyed tags are used so the holder and the friend can both live on the same row view.
			convertView.setTag(R.id.tag_one, holder);
		}
		else {
			holder = (PossessFriendViewHolder) convertView.getTag(R.id.tag_one);
		}
		
		holder.userName.setText(friend.getMemberNickName());
		// Gender 0 gets the male placeholder; any other value, including unknown ones, gets the
		// female one.
		if (0 == friend.getGender()) {
			ImageLoaderHelper.displayStyledImage(friend.getHeadImgUrl(), holder.avatar, R.drawable.default_male, ImageLoaderHelper.DisplayStyle.CircleBitmap);
		}
		else {
			ImageLoaderHelper.displayStyledImage(friend.getHeadImgUrl(), holder.avatar, R.drawable.default_female, ImageLoaderHelper.DisplayStyle.CircleBitmap);
		}
		
		// Set on every bind, so a recycled row always carries the friend now shown in it.
		convertView.setTag(R.id.tag_two, friend);
		convertView.setOnClickListener(this);
		
		return convertView;
  }

	private class PossessFriendViewHolder {
		ImageView avatar;
		TextView userName;
	}
	
	@Override
	public void onClick(View v) {
		PossessFriend friend = (PossessFriend)v.getTag(R.id.tag_two);
		// Rows with no friend tag or an empty member number do nothing on click.
		if (null != friend && !TextUtils.isEmpty(friend.getMemberNo())) {
			Intent intent = new Intent(context, FriendCircle_FriendDetail.class);
			intent.putExtra("userDomain_id", friend.getMemberNo());
			context.startActivity(intent);
		}
	}
	
}
