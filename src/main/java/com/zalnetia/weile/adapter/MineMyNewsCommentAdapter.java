/*
 * Binds the user's news comments into rows with a title, nickname, date, content and a selection
 * image shown only in edit mode. Selection lives on each entity's isSelect flag, so it survives
 * row recycling and refreshes. Tapping the image flips the flag and swaps the drawable directly,
 * without notifyDataSetChanged. setEditMode changes only visibility and refreshes, leaving every
 * flag as it was.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.MineMyNewsCommentEntity;
import com.zalnetia.weile.utils.CommonTool;

import java.util.ArrayList;

/**
 * 新闻评论
 * 
 * @ClassName: MineMyNewsCommentAdapter
 * @Description: 新闻评论
 */
public class MineMyNewsCommentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MineMyNewsCommentEntity> list;
	private boolean isShowEdit; // 是否展示编辑

	public MineMyNewsCommentAdapter(Context context, ArrayList<MineMyNewsCommentEntity> list) {
		this.context = context;
		this.list = list;
	}

	/** 编辑模式下每行显示选择框 */
	public void setEditMode(boolean isShowEdit) {
		this.isShowEdit = isShowEdit;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_mynews_commnet_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cb_isSelect = (ImageView) convertView.findViewById(R.id.cb_isSelect);
			viewHolder.tv_mynews_comment_title = (TextView) convertView.findViewById(R.id.tv_mynews_comment_title);
			viewHolder.tv_mynews_comment_nickname = (TextView) convertView.findViewById(R.id.tv_mynews_comment_nickname);
			viewHolder.tv_mynews_comment_date = (TextView) convertView.findViewById(R.id.tv_mynews_comment_date);
			viewHolder.tv_mynews_comment_commnetcontent = (TextView) convertView.findViewById(R.id.tv_mynews_comment_commnetcontent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MineMyNewsCommentEntity mbce = list.get(position);
		// The image's tag is its own holder, so the click handler can reach the image view of the
		// row that was tapped.
		viewHolder.cb_isSelect.setTag(viewHolder);
		CommonTool.setTextViewContent(viewHolder.tv_mynews_comment_title, mbce.getTitle());
		CommonTool.setTextViewContent(viewHolder.tv_mynews_comment_commnetcontent, mbce.getContent());
		CommonTool.setTextViewContent(viewHolder.tv_mynews_comment_date, mbce.getDate());
		// The nickname gets a trailing " :" only when present; otherwise it is cleared so a
		// recycled row shows nothing stale.
		if (!TextUtils.isEmpty(mbce.getUsername())) {
			viewHolder.tv_mynews_comment_nickname.setText(mbce.getUsername() + " :");
		} else {
			viewHolder.tv_mynews_comment_nickname.setText("");
		}
		if (isShowEdit) {
			viewHolder.cb_isSelect.setVisibility(View.VISIBLE);
		} else {
			viewHolder.cb_isSelect.setVisibility(View.GONE);
		}
		// The image is redrawn from the entity on every bind, which keeps a recycled row showing
		// the state of the item it now holds.
		viewHolder.cb_isSelect.setImageResource(mbce.isSelect() ? R.drawable.checkbox_on : R.drawable.checkbox_off);
		viewHolder.cb_isSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View imageView) {
				ViewHolder viewHolder = (ViewHolder) imageView.getTag();
				// position is captured when the row is bound. Because getView replaces this
				// listener on every bind, a recycled row always toggles the entity it currently
				// shows.
				MineMyNewsCommentEntity mbce = list.get(position);
				if (mbce != null && !mbce.isSelect()) {
					viewHolder.cb_isSelect.setImageResource(R.drawable.checkbox_on);
					mbce.setSelect(true);
				} else {
					viewHolder.cb_isSelect.setImageResource(R.drawable.checkbox_off);
					mbce.setSelect(false);
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		private ImageView cb_isSelect; // 是否选择编辑
		public TextView tv_mynews_comment_title; // 标题
		public TextView tv_mynews_comment_nickname; // 昵称
		public TextView tv_mynews_comment_date; // 日期
		public TextView tv_mynews_comment_commnetcontent; // 评论内容
	}

}
