/*
 * Binds LeShopCommentEntity objects to list rows showing user, date, star rating, comment text and
 * an optional merchant reply. getView inflates adapter_le_shop_detail_comment only when no
 * recycled row is passed and caches its child views in a ViewHolder stored as the row's tag.
 * Recycled rows reuse that holder, and every field is rewritten on each call.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopCommentEntity;
import com.zalnetia.weile.utils.ImageUtility;
import com.zalnetia.weile.utils.StringUtils;

import java.util.List;

public class LeShopDetailCommentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<LeShopCommentEntity> list_comment;
	/**
	 * Holds the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private class ViewHolder{
		public TextView tv_user;
		public TextView tv_date;
		public TextView tv_content;
		public LinearLayout lin_star;
		public TextView businessman_answer_l;
	}
	
	/**
	 * The list is kept by reference and must not be null, since getCount calls size on it.
	 */
	public LeShopDetailCommentAdapter(Context context,List<LeShopCommentEntity> list_comment){
		this.context=context;
		this.list_comment=list_comment;
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list_comment.size();
	}
	@Override
	public Object getItem(int position) {
		return list_comment.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeShopCommentEntity leShopComment=list_comment.get(position);
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.adapter_le_shop_detail_comment, null);
			viewHolder=new ViewHolder();
			viewHolder.tv_user=(TextView)convertView.findViewById(R.id.tv_user);
			viewHolder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
			viewHolder.lin_star=(LinearLayout)convertView.findViewById(R.id.lin_star);
			viewHolder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
			viewHolder.businessman_answer_l=(TextView)convertView.findViewById(R.id.businessman_answer_l);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		viewHolder.tv_user.setText(leShopComment.getUser());
		viewHolder.tv_date.setText(leShopComment.getDate());
		// getStar must hold numeric text such as "4.5", because Float.valueOf throws on anything
		// else. The value goes to ImageUtility.composeStarViewHalf together with the full, empty
		// and half star drawables.
		float star=Float.valueOf(leShopComment.getStar()).floatValue();
		ImageUtility.composeStarViewHalf(context, viewHolder.lin_star, star,
		R.drawable.leshang_star_full, R.drawable.leshang_star_empty,R.drawable.leshang_star_half);
		viewHolder.tv_content.setText(leShopComment.getContent());
		// An empty replyState hides the reply view, as "0" does.
		if (!TextUtils.isEmpty(leShopComment.getReplyState())) {
			// Every branch sets the visibility explicitly, because a recycled row may still show
			// the reply of the comment it displayed before.
			if ("0".equals(leShopComment.getReplyState())) {// 商家未回复
				viewHolder.businessman_answer_l.setVisibility(View.GONE);
			} else {// 商家已回复
				viewHolder.businessman_answer_l.setVisibility(View.VISIBLE);
				// The prefix is five characters long, which matches the 0 to 5 range passed to
				// StringUtils.setTextColor below, so changing the prefix means changing that
				// range.
				viewHolder.businessman_answer_l.setText("商家回复："
						+ leShopComment.getReplyContent());
				// "商家回复："前缀改变颜色
				StringUtils.setTextColor(viewHolder.businessman_answer_l, 0, 5,
						context.getResources().getColor(R.color.b_black));
			}
		} else {
			viewHolder.businessman_answer_l.setVisibility(View.GONE);
		}
		return convertView;
	}
}
