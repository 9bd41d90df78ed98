/*
 * Binds a list of goods comments to list rows, one row per ShopGoodsCommentBean, showing user,
 * level, date, a star image, the comment text and one tag. getView reuses a recycled row through
 * its ViewHolder, so each widget is looked up only when a row is first inflated. The adapter reads
 * the list it was given on every call, so changes to that list show after the host notifies the
 * adapter.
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
import com.zalnetia.weile.entity.ProductSysTagEntity;
import com.zalnetia.weile.entity.ShopGoodsCommentBean;
import com.zalnetia.weile.utils.ImageUtility;

import java.util.List;

/**
 * 商品评论列表
 * 
 */
public class ShopGoodsInfoCommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ShopGoodsCommentBean> list_comment;

	/**
	 * Keeps a reference to the caller's list rather than a copy, and prepares the inflater used
	 * for every new row.
	 */
	public ShopGoodsInfoCommentAdapter(Context context,
                                       List<ShopGoodsCommentBean> list_comment) {
		this.context = context;
		this.list_comment = list_comment;
		inflater = LayoutInflater.from(context);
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
		ShopGoodsCommentBean comment = list_comment.get(position);
		ViewHolder viewHolder;
		// A new row is inflated only when there is no view to recycle; the found widgets are kept
		// in a ViewHolder stored as the row's tag, and recycled rows get them back from that tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_shop_goods_comment,
					null);
			viewHolder = new ViewHolder();
			viewHolder.tv_user = (TextView) convertView
					.findViewById(R.id.tv_user);
			viewHolder.tv_lv = (TextView) convertView.findViewById(R.id.tv_lv);
			viewHolder.iv_star = (ImageView) convertView
					.findViewById(R.id.iv_star);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_tag = (TextView) convertView
					.findViewById(R.id.tv_tag);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_user.setText(comment.getUser());
		viewHolder.tv_lv.setText(comment.getLv());
		viewHolder.tv_date.setText(comment.getDate());
		// The star image is chosen by ImageUtility from the comment's star value.
		ImageUtility.commentStarSmall(viewHolder.iv_star, comment.getStar());
		viewHolder.tv_content.setText(comment.getContent());
		// Only the first entry of the comment's tag list is shown, as "name : value", so the tag
		// list must have at least one entry.
		ProductSysTagEntity proSysTag = comment.getTagList().get(0);
		viewHolder.tv_tag.setText(proSysTag.getTagName() + " : "
				+ proSysTag.getTagValue());
		return convertView;
	}

	/**
	 * Holds the row's widgets so that rebinding a recycled row needs no further view lookups.
	 */
	private class ViewHolder {
		public TextView tv_user;
		public TextView tv_lv;
		public ImageView iv_star;
		public TextView tv_content;
		public TextView tv_tag;
		public TextView tv_date;
	}
}
