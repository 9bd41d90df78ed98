/*
 * Binds a list of TrendMyCommentBean comments to rows that show a round avatar, a name, a
 * formatted date and the text with emoji codes turned into images. getView inflates a row once,
 * keeps its views in a TrendCommentViewHolder tag and fills them from the bean at that position,
 * falling back to defaults for missing fields.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.TrendMyCommentBean;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

public class TrendCommentAdapter extends BaseListAdapter {

	private List<TrendMyCommentBean> comments = new ArrayList<TrendMyCommentBean>();

	/**
	 * Regex handed to ExpressionUtil to find emoji codes: a slash, w, three or more digits and a
	 * closing slash, such as /w123/. The possessive {3,}+ takes all the digits without
	 * backtracking.
	 */
	private String emojiPattern = "/w[0-9]{3,}+/";

	private Context context;

	public TrendCommentAdapter(Context context, List<TrendMyCommentBean> comments) {
		super();
		this.context = context;
		this.comments = comments;
		
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrendCommentViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.trend_mycomment_item, null);
			holder = new TrendCommentViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_icon_comment);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_user_comment);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date_comment);
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_content_comment);
			convertView.setTag(holder);
		} else {
			holder = (TrendCommentViewHolder) convertView.getTag();
		}
		TrendMyCommentBean bean = comments.get(position);
		// A null or empty avatar URL shows the default image instead, which also clears a recycled
		// row's old avatar.
		if (bean.getAvatar() != null && !bean.getAvatar().equals("")) {
			ImageLoaderHelper.displayImageStyle(bean.getAvatar(), holder.avatar, ImageLoaderHelper.DisplayStyle.CircleBitmap);
		} else {
			holder.avatar.setImageResource(R.drawable.default_male);
		}
		// A null member name falls back to the logged-in user's name from UserInfoManager; an
		// empty name is shown as it is.
		if (bean.getMemberName() == null) {
			holder.nameText.setText(UserInfoManager.getUserInfo().user_name);
		} else {
			holder.nameText.setText(bean.getMemberName());
		}
		// The timestamp is turned into a string by concatenation before it is formatted.
		holder.dateText.setText(DateUtil.getTimestampForData("" + bean.getCreateTime()));
		if (bean.getContent() != null) {
			SpannableString ms = ExpressionUtil.getExpressionString(context, bean.getContent(), emojiPattern);
			holder.contentText.setText(ms);
		} else {
			// Null content is cleared explicitly so a recycled row does not keep the previous
			// comment's text.
			holder.contentText.setText("");
		}

		return convertView;
	}

	public class TrendCommentViewHolder {
		public ImageView avatar;
		public TextView nameText;
		public TextView dateText;
		public TextView contentText;
	}

}
