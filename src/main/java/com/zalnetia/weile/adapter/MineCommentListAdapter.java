/*
 * Binds one of two kinds of comment into the same row layout, chosen by the type passed to the
 * constructor: 0 for shop comments shown with a star rating, 1 for goods comments shown with an
 * icon and a label. The list is raw, so each element must be a LeShopCommentEntity when type is 0
 * and a CommentEntity when type is 1, or the casts fail. Tapping a row's title area opens a detail
 * screen: getView stores the row position in that view's tag, and onClick reads it back to find
 * the entity. Any other type leaves the row's views unset and opens nothing.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.entity.CommentEntity;
import com.zalnetia.weile.entity.LeShopCommentEntity;

import java.util.ArrayList;

/**
 * 评论列表Adapter
 * 
 * @ClassName: MineCommentListAdapter
 * @Description: 评论列表Adapter
 */
public class MineCommentListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList comment_data;
	private int type;

	public MineCommentListAdapter() {
		super();
	}

	public MineCommentListAdapter(Context context, ArrayList comment_data,int type) {
		this.context = context;
		this.comment_data = comment_data;
		this.type = type;
	}

	@Override
	public int getCount() {
		return comment_data.size();
	}

	@Override
	public Object getItem(int position) {
		return comment_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_comment_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_mine_comment_title = (TextView) convertView.findViewById(R.id.tv_mine_comment_title);
			viewHolder.rl_mine_comment_title_layout = (RelativeLayout) convertView.findViewById(R.id.rl_mine_comment_title_layout);
			viewHolder.tv_mine_comment_date = (TextView) convertView.findViewById(R.id.tv_mine_comment_date);
			viewHolder.tv_mine_comment_content = (TextView) convertView.findViewById(R.id.tv_mine_comment_content);
			viewHolder.ratbar_shop_grade = (RatingBar) convertView.findViewById(R.id.ratbar_shop_grade);
			viewHolder.ll_goodcomment=(LinearLayout)convertView.findViewById(R.id.ll_goodcomment);
			viewHolder.iv_goodcomment_image=(ImageView)convertView.findViewById(R.id.iv_goodcomment_image);
			viewHolder.tv_goodcomment_text = (TextView ) convertView.findViewById(R.id.tv_goodcomment_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.type = type;
		if(type==0){
			LeShopCommentEntity shopComment = (LeShopCommentEntity) comment_data.get(position);
			viewHolder.tv_mine_comment_title.setText(shopComment.getMerchantName());
			viewHolder.tv_mine_comment_date.setText(shopComment.getDate());
			viewHolder.tv_mine_comment_content.setText(shopComment.getContent());
			viewHolder.rl_mine_comment_title_layout.setTag(position);
			viewHolder.rl_mine_comment_title_layout.setOnClickListener(this);
			// Each branch sets the visibility of both the rating bar and the goods-comment block,
			// since a recycled row may come from either kind.
			viewHolder.ratbar_shop_grade.setVisibility(View.VISIBLE);
			viewHolder.ll_goodcomment.setVisibility(View.GONE);
			// The shop star value is a string that must parse as a float; for example, "4.5" gives
			// four and a half stars. A non-numeric value throws NumberFormatException.
			viewHolder.ratbar_shop_grade.setRating(Float.parseFloat(shopComment.getStar()));
		}else if(type==1){
			CommentEntity goodComment = (CommentEntity) comment_data.get(position);
			String goodsName = goodComment.getGoodsName();
			// A type 4 entity with no goods name gets a fixed title instead of an empty one.
			if(goodComment.getType()==4&&TextUtils.isEmpty(goodsName)){
				viewHolder.tv_mine_comment_title.setText("微乐话费充值");
			}else{
				viewHolder.tv_mine_comment_title.setText(goodComment.getGoodsName());
			}
			viewHolder.tv_mine_comment_date.setText(goodComment.getDate());
			viewHolder.tv_mine_comment_content.setText(goodComment.getContent());
			viewHolder.ratbar_shop_grade.setVisibility(View.GONE);
			viewHolder.ll_goodcomment.setVisibility(View.VISIBLE);
			// Star 1 maps to the bad icon and label, 2 to the middle one, and any other value,
			// such as 3 or 0, to the good one.
			if(goodComment.getStar()==1){
				viewHolder.iv_goodcomment_image.setImageResource(R.drawable.bad_comment);
				viewHolder.tv_goodcomment_text.setText("差评");
			}else if(goodComment.getStar()==2){
				viewHolder.iv_goodcomment_image.setImageResource(R.drawable.getaway_reviews);
				viewHolder.tv_goodcomment_text.setText("中评");
			}else{
				viewHolder.iv_goodcomment_image.setImageResource(R.drawable.favorable_comment);
				viewHolder.tv_goodcomment_text.setText("好评");
			}			
			viewHolder.rl_mine_comment_title_layout.setTag(position);
			viewHolder.rl_mine_comment_title_layout.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {

		// The tag is the Integer position written in getView, used directly as an index into
		// comment_data.
		final int position = (Integer) v.getTag();
	
		Intent intent =new Intent();
		if(type==0){
			intent.setClass(context, LeShopDetailActivity.class);
			// Shop comments open the shop detail screen, passing the entity's member id as the
			// merchantId extra.
			intent.putExtra("merchantId", ((LeShopCommentEntity) comment_data.get(position)).getMemberId());
			context.startActivity(intent);
			
		}else if(type==1){
			CommentEntity commnetEntity = (CommentEntity)(comment_data.get(position));
			// This local shadows the adapter's type field and holds the comment entity's own type.
			// Only entity type 1 opens a screen; other types do nothing on tap.
			int type  = commnetEntity.getType();
			if(type==1){
				intent.setClass(context, SpecialtyInformationActivity.class);
				// Below KitKat, an instance of the activity already running is brought to the
				// front or reused at the top instead of being stacked again.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    		}
				// The goods id is carried in the intent's type field rather than as an extra.
				intent.setType(((CommentEntity) comment_data.get(position)).getGid());
				context.startActivity(intent);
			}
		}
	}

	/*
	 * 保存每个控件，可以有效的节省时间， Cache:存储为ViewHolder
	 */
	public class ViewHolder {
		public TextView tv_mine_comment_title;
		public TextView tv_mine_comment_date;// 日期
		public TextView tv_mine_comment_content; // 评论
		public RelativeLayout rl_mine_comment_title_layout;
		public RatingBar ratbar_shop_grade;
		public int type;
		public LinearLayout ll_goodcomment;
		public ImageView iv_goodcomment_image;
		public TextView tv_goodcomment_text;
	}
}
