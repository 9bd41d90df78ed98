/*
 * Shows the comments of one friends trend in a list, filling rows through the AbsListViewAdapter
 * hooks. doRequest reads the comment list from the trend entity kept since construction, inserts
 * or removes a blank placeholder entry, and posts a message; the handler then passes the list to
 * appendData as the last page. While the placeholder flag is set, every bound row hides its
 * comment item, so a trend with no comments shows one invisible row. The bottom bar passed in
 * carries the comment being replied to as its tag, which the reply message reads to set the input
 * hint.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.DetailSingleTrend;
import com.zalnetia.weile.entity.FriendsTrendCommentEntity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.view.EditTipDialogPopupWindow;

import java.util.List;

public class FriendsTrendCommentAdapter extends AbsListViewAdapter<FriendsTrendCommentEntity, FriendsTrendCommentAdapter.ViewHolder> implements View.OnClickListener {
	public class ViewHolder {
		public RelativeLayout comment_item;
		public TextView tv_content_comment;
		public TextView tv_date_comment;
		public YdhImageView iv_icon_comment;
		public TextView tv_user_comment;
		public FriendsTrendCommentEntity comment;
	}

	EditTipDialogPopupWindow tipDialog;
	/**
	 * Pattern handed to ExpressionUtil along with every comment text it turns into a
	 * SpannableString.
	 */
	private String zhengze = "/f[0-9]{3,}+/";
	/**
	 * One shared blank entry; the same instance is added and later removed by reference, so it
	 * must not be replaced while it sits in the list.
	 */
	private FriendsTrendCommentEntity tempHeadEntity = new FriendsTrendCommentEntity();
	/**
	 * Message codes switched on by the handler below; the values only need to differ from each
	 * other.
	 */
	private final int requestFriendsTrendsListSuccess = 1;
	private final int requestFriendsTrendslistNull = 2;
	private final int requestClickReplySuccess = 3;
	private final int requestDeleteTrendSuccess = 4;
	private final int requestDeleteTrendFailure = 5;
	private final int requestReplyTrendFailure = 6;
	private Context context;
	private LayoutInflater inflater;
	private List<FriendsTrendCommentEntity> list_friendsTrendComment;
	private FriendsTrendEntity friendsTrend;
	/**
	 * When true, rows are bound in reverse order of the bean list; see setViewContent.
	 */
	private boolean isGetOpposite = false;

	public boolean isGetOpposite() {
		return isGetOpposite;
	}

	public void setGetOpposite(boolean isGetOpposite) {
		this.isGetOpposite = isGetOpposite;
	}

	public FriendsTrendCommentAdapter(Context context, ListView mListView, FriendsTrendEntity trendEntity, RelativeLayout rl_bottom) {
		super(context, mListView);
		this.context = context;
		inflater = LayoutInflater.from(context);
		friendsTrend = trendEntity;
		this.list_friendsTrendComment = friendsTrend.getCommentsList();
		this.rl_bottom = rl_bottom;
	}

	private RelativeLayout rl_bottom;

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * True while the placeholder sits in the comment list; setCommentList hides rows while it is
	 * set.
	 */
	private boolean isNullData = false;

	@Override
	protected void doRequest() {

		if (friendsTrend != null) {
			list_friendsTrendComment = friendsTrend.getCommentsList();
			// 如果没有评论数据
			if (list_friendsTrendComment.size() == 0 && !isNullData) {
				isNullData = true;
				list_friendsTrendComment.add(tempHeadEntity);
			} else {
				// Size 2 or more while the placeholder is in means real comments have arrived, so the
				// placeholder is taken out.
				if (list_friendsTrendComment.size() >= 2 && isNullData) {
					isNullData = false;
					list_friendsTrendComment.remove(tempHeadEntity);
				}
			}
			// The list is handed over through the handler, so appendData runs on the thread whose
			// looper the handler was created on rather than on the caller's.
			handler.sendEmptyMessage(requestFriendsTrendsListSuccess);
		} else {
			handler.sendEmptyMessage(requestFriendsTrendslistNull);
		}

		
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case requestFriendsTrendsListSuccess:// 获取列表完成
				// Comments arrive as one block, so the list is always reported as its last page.
				isLastPage = true;
				appendData(list_friendsTrendComment, isLastPage);
				break;
			case requestClickReplySuccess:// 回复评论
				// Needs the reply bar's tag to hold the clicked comment before this message is
				// sent, since its member name is read straight from it.
				FriendsTrendCommentEntity currentClickTrendCommentEntity = (FriendsTrendCommentEntity) rl_bottom.getTag();
				EditText et_sendmessage = (EditText) rl_bottom.findViewById(R.id.et_msg);
				et_sendmessage.setHint("回复" + currentClickTrendCommentEntity.getFromMemberName() + ":");
				break;
			case requestFriendsTrendslistNull:
				// Reports status 1 to the base adapter when there is no trend entity.
				changeRequestStatus(1);
				break;
			case requestDeleteTrendSuccess:
				Toast.makeText(context, "删除动态成功", Toast.LENGTH_LONG).show();
				// The activity is closed only when the adapter was built with a DetailSingleTrend
				// as its context.
				if (context instanceof DetailSingleTrend) {
					DetailSingleTrend friendOneActivity = (DetailSingleTrend) context;
					friendOneActivity.finish();
				}
				break;
			case requestDeleteTrendFailure:
				Toast.makeText(context, "删除动态失败", Toast.LENGTH_LONG).show();
				break;
			case requestReplyTrendFailure:
				Toast.makeText(context, "不能回复自己哦", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void setViewContent(ViewHolder viewHolder, FriendsTrendCommentEntity bean, int position) {
		if (isGetOpposite) {
			try {
				// Mirrors the position: with 5 beans, position 0 binds index 4 and position 4
				// binds index 0. Any exception, such as an index out of range, falls back to the
				// bean the base class supplied.
				final FriendsTrendCommentEntity tempBean = mBeanList.get(mBeanList.size() - position - 1);
				setCommentList(viewHolder, tempBean);
			} catch (Exception e) {
				e.printStackTrace();
				setCommentList(viewHolder, bean);
			}
		} else {
			setCommentList(viewHolder, bean);
		}
	}

	private void setCommentList(final ViewHolder viewHolder, FriendsTrendCommentEntity comment) {
		// Every row is hidden while the placeholder flag is set, including the placeholder's own
		// row.
		if (!isNullData) {
			viewHolder.comment = comment;
			viewHolder.comment_item.setVisibility(View.VISIBLE);
			viewHolder.iv_icon_comment.getRoundCornerImage(comment.getFromMemberIcon());
			viewHolder.tv_user_comment.setText(comment.getFromMemberName());
			String content = comment.getCommentText();
			// Type 2 comments get the target member's name and a colon put in front of the text.
			if (comment.getType() == 2) {
				String toMemmberName = comment.getToMemberName();
				content = "回复" + toMemmberName + ":" + content;
			}
			SpannableString spannableString;
			// A null text is replaced by a fixed default string so ExpressionUtil always receives
			// text.
			if (content != null) {
				spannableString = ExpressionUtil.getExpressionString(context, content, zhengze);
			} else {
				spannableString = ExpressionUtil.getExpressionString(context, "您好", zhengze);
			}
			viewHolder.tv_content_comment.setText(spannableString);

			viewHolder.tv_date_comment.setText(DateUtil.getDate4Long(comment.getCreateTime(), null));
		} else {
			viewHolder.comment_item.setVisibility(View.GONE);
		}
	}

	@Override
	protected View createItem() {
		return View.inflate(mContext, R.layout.adapter_friends_trend_comment, null);
	}

	@Override
	protected ViewHolder initHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.comment_item = (RelativeLayout) convertView.findViewById(R.id.comment_item);
		// The avatar ImageView is wrapped in YdhImageView with default_avatar as its fallback, and
		// setCommentList loads the icon through getRoundCornerImage.
		viewHolder.iv_icon_comment = new YdhImageView((ImageView) convertView.findViewById(R.id.iv_icon_comment), R.drawable.default_avatar);
		viewHolder.tv_user_comment = (TextView) convertView.findViewById(R.id.tv_user_comment);
		viewHolder.tv_date_comment = (TextView) convertView.findViewById(R.id.tv_date_comment);
		viewHolder.tv_content_comment = (TextView) convertView.findViewById(R.id.tv_content_comment);
		return viewHolder;
	}
}
