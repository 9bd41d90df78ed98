/*
 * Binds a list of product reviews to rows of comment_item_list. getView inflates a row once,
 * caches its child views in a CommentViewHolder stored as the row tag, and has bindComment fill
 * that holder from the CommentList at the position, so recycled rows reuse their holder.
 * setComments swaps the backing list and refreshes the attached view, and a null list counts as
 * zero rows.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.SpecialtyInformationEntity.CommentList;
import com.zalnetia.weile.utils.HideUserName;
import com.zalnetia.weile.utils.StringUtils;

import java.util.List;

public class CommentAdapter3 extends NullSafeBaseAdapter {

	/**
	 * Backing list, replaced as a whole by setComments; getCount treats null as an empty list.
	 */
	private List<CommentList> comments;
	private Context context;

	protected LayoutInflater inflater;

	public CommentAdapter3(Context context,
			List<CommentList> comments) {
		this.comments = comments;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Looks up every child view once per inflated row, so later binds of a recycled row skip
	 * findViewById.
	 */
	CommentViewHolder createHolder(View convertView) {
		CommentViewHolder holder = new CommentViewHolder();
		holder.commentImage = (ImageView) convertView.findViewById(R.id.iv_comment_img);
		holder.userName = (TextView) convertView.findViewById(R.id.tv_user_id);
		holder.level = (TextView) convertView.findViewById(R.id.tv_level);
		holder.content = (TextView) convertView.findViewById(R.id.tv_comment_cotent);
		holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
		holder.specifications = (TextView) convertView.findViewById(R.id.tv_specifications);
		holder.reply = (TextView) convertView.findViewById(R.id.businessman_answer);
		holder.reComment = (TextView) convertView.findViewById(R.id.add_comment);
		holder.reReply = (TextView) convertView.findViewById(R.id.add_businessman_answer);
		return holder;
	}

	/**
	 * Each bind overwrites a holder that may still show an earlier row, so every optional section
	 * is hidden explicitly when its text is empty; otherwise it would keep that row's content.
	 */
	void bindComment(CommentViewHolder holder, CommentList item, int position) {
		// The user name goes through HideUserName before it is shown.
		holder.userName.setText(HideUserName.hideUserName(item.getUser()));
		holder.level.setText(item.getLv());
		holder.time.setText(item.getDate());
		holder.specifications.setText(item.getTagList());
		// Star values 3, 2 and 1 each pick a rating drawable; any other value sets no image, so
		// the view keeps whatever drawable it already has.
		if(item.getStar() == 3) {
			holder.commentImage.setImageResource(R.drawable.favorable_comment);
		} else if(item.getStar() == 2) {
			holder.commentImage.setImageResource(R.drawable.getaway_reviews);
		} else if(item.getStar() == 1) {
			holder.commentImage.setImageResource(R.drawable.bad_comment);
		}
		
		if(!TextUtils.isEmpty(item.getContent())) {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(item.getContent().trim());
		} else {
			holder.content.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(item.getReplyContent())) {
			holder.reply.setVisibility(View.VISIBLE);
			// The prefix 商家答复： is five characters long, so the colour range 0 to 5 below covers
			// exactly the prefix and leaves the reply text in its default colour.
			holder.reply.setText("商家答复：" + (item.getReplyContent()).trim());
			StringUtils.setTextColor(holder.reply, 0, 5,context.getResources().getColor(R.color.b_black));
			
		} else {
			holder.reply.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(item.getReCommentContent())) {
			holder.reComment.setVisibility(View.VISIBLE);
			String day;
			
			// The helper gets the follow-up time and the original date. A result of "1" selects
			// the same-day label; any other result is put in front of the days-later label, so "3"
			// yields 3天后追加评价: .
			if("1".equals(HideUserName.dataToLong(item.getReCommentTime(), item.getDate()))) {
				day = "当天追加评价: ";
			} else {
				day = HideUserName.dataToLong(item.getReCommentTime(), item.getDate()) + "天后追加评价: ";
			}
			
			holder.reComment.setText(day + item.getReCommentContent());
			// The label length depends on the day count, so the colour range uses day.length()
			// instead of a fixed five.
			StringUtils.setTextColor(holder.reComment, 0, day.length(),context.getResources().getColor(R.color.b_black));
			
		} else {
			holder.reComment.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(item.getReReplyContent())) {
			holder.reReply.setVisibility(View.VISIBLE);
			// Uses the same five-character prefix and colour range as the first merchant reply.
			holder.reReply.setText("商家答复：" + (item.getReReplyContent()).trim());
			StringUtils.setTextColor(holder.reReply, 0, 5,context.getResources().getColor(R.color.b_black));
			
		} else {
			holder.reReply.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the given list reference rather than copying its items, then asks the view to re-query
	 * the count and rows.
	 */
	public void setComments(List<CommentList> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (comments == null ? 0 : comments.size());
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent. The holder is created only here and stays with the row
			// through its tag.
			convertView = View.inflate(context, R.layout.comment_item_list, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		CommentList item = (CommentList) getItem(position);
		bindComment(holder, item, position);
		return convertView;
	}

	/**
	 * 评论ViewHolder
	 */
	class CommentViewHolder {
		public ImageView commentImage;
		public TextView userName, level, content, time, specifications, reply, reComment, reReply;
	}
}
