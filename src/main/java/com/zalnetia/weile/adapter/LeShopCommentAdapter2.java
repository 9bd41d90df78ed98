/*
 * Shows a fixed list of shop reviews with user, date, stars, text, the shop's reply and a member
 * level, reusing row views through a holder. Whether a review's text is expanded is stored only in
 * the text view's tag, so every bind, including a recycled row, starts collapsed at 5 lines.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopCommentEntity;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.ImageUtility;

import java.util.List;

public class LeShopCommentAdapter2 extends NullSafeBaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private List<LeShopCommentEntity> entities;

	public LeShopCommentAdapter2(Context context, List<LeShopCommentEntity> entities) {
		this.context = context;
		this.entities = entities;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the comment entity itself, where the other adapters here return the position.
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class LeShopCommentViewHolder {
		public TextView tvUser;
		public TextView tvDate;
		public LinearLayout starLayout;
		public TextView tvContent;
		public TextView tvReply;
		public TextView tvLevel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeShopCommentEntity entity = entities.get(position);
		LeShopCommentViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.adapter_le_shop_detail_comment, null);

			holder = new LeShopCommentViewHolder();
			holder.tvUser = (TextView) convertView.findViewById(R.id.tv_user);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.starLayout = (LinearLayout) convertView.findViewById(R.id.lin_star);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvReply = (TextView) convertView.findViewById(R.id.businessman_answer_l);
			holder.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);

			convertView.setTag(holder);
		} else {
			holder = (LeShopCommentViewHolder) convertView.getTag();
		}

		CommonTool.setTextViewContent(holder.tvUser, entity.getUser());
		CommonTool.setTextViewContent(holder.tvDate, entity.getDateFormat());
		float starFloat = Float.valueOf(entity.getStar());
		ImageUtility.composeStarViewHalf(context, holder.starLayout, starFloat,
				R.drawable.icon_les_star1_full, R.drawable.icon_les_star1_null, R.drawable.icon_les_star1_half);
		CommonTool.setTextViewContent(holder.tvContent, entity.getContent());
		holder.tvContent.setTag(parent);
		// The Boolean tag is the expanded flag that the listener toggles. Setting it to false
		// along with 5 max lines collapses every freshly bound row.
		holder.tvContent.setTag(false);
		holder.tvContent.setMaxLines(5);
		// Each bind replaces the listener. A tap switches between 5 and 1000 max lines and stores
		// the new flag back in the tag.
		holder.tvContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag = (Boolean) v.getTag();
				TextView tv = (TextView) v;
				if (flag) {
					tv.setMaxLines(5);
					v.setTag(false);
				} else {
					tv.setMaxLines(1000);
					v.setTag(true);
				}
			}
		});
		// The reply line is shown only when replyState is non-empty and not "0"; otherwise it is
		// hidden, so a reused row drops an old reply.
		if(!TextUtils.isEmpty(entity.getReplyState())){
			if("0".equals(entity.getReplyState())) {
				holder.tvReply.setVisibility(View.GONE);
			} else {
				holder.tvReply.setVisibility(View.VISIBLE);
				holder.tvReply.setText(Html.fromHtml("<font color='#ff3d32'>商家回复：</font><font color='#4e4e4e'>"+ entity.getReplyContent()+ "</font>"));
			}
		} else {
			holder.tvReply.setVisibility(View.GONE);
		}
		holder.tvLevel.setText("V" + entity.getMemberLevel());
		return convertView;
	}


}
