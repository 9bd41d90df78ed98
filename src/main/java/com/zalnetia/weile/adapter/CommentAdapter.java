/*
 * Lets the user rate and comment on each goods of an order before submitting. Goods with a
 * non-zero refund status are first removed from the given list. Each row's radio choice and typed
 * text are written straight onto its GoodsListEntity as commentType and userCommentText. The
 * context must be a CommentActivity; its submit button is wired to this adapter's onClick. onClick
 * hands each commented goods to the OnCommentClickListener set through setListener.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CommentActivity;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CommonTool;

import java.util.List;

public class CommentAdapter extends NullSafeBaseAdapter implements View.OnClickListener {

	public interface OnCommentClickListener {
		/**
		 * 需要评论的goods
		 * @param goodsList
		 * @param commentType
		 * @param comment
		 * @param goodsPos
		 * @param isLastComment 是否是最后一次评论 == true 评论完成 执行评论完成后的逻辑
		 */
		public void onClick(List<GoodsListEntity> goodsList, int commentType, String comment, int goodsPos,boolean isLastComment);
	}

	class CommentViewHolder {

		public ImageView goodImage;
		public TextView nameView;
		public RadioGroup commentGroup;
		public RadioButton praiseButton;
		public RadioButton inCommentsButton;
		public RadioButton badReviewButton;
		public EditText messageEdit;
		public TextView numberView;

		private CommentViewHolder() {
		}
	}

	/**
	 * Passes afterTextChanged to onEditableChanged together with the holder the watcher was
	 * created for; the other two callbacks do nothing.
	 */
	abstract class CommentTextWatcher implements TextWatcher {

		private CommentViewHolder holder;

		public CommentTextWatcher(CommentViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void afterTextChanged(Editable s) {
			onEditableChanged(s, holder);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public abstract void onEditableChanged(Editable s, CommentViewHolder holder);
	}

	private Context context;
	/**
	 * Static, so all CommentAdapter instances share one list; building another adapter or calling
	 * setData replaces it for all of them.
	 */
	public static List<GoodsListEntity> goodsList;

	private CommentActivity activity;

	private OnCommentClickListener listener;

	public CommentAdapter(Context context, List<GoodsListEntity> goodsList) {

		this.context = context;
		CommentAdapter.goodsList = goodsList;
		// The cast requires a CommentActivity, and the adapter becomes the click listener of that
		// activity's submit button.
		this.activity = (CommentActivity) context;
		activity.submitButton.setOnClickListener(this);

		// Runs at once, so the caller's list loses its refunded goods in place before any row is
		// drawn.
		removeRefunded();
	}

	/**
	 * 设置商品的评论内容
	 * @param comment
	 * @param position
	 */
	final void setUserCommentText(String comment, int position) {

		goodsList.get(position).userCommentText = comment;
	}


	/**
	 * 过滤有退款状态的商品
	 *
	 */
	public void removeRefunded() {
		// After a removal i steps back, so the element that slid into slot i is also checked. With
		// refund statuses [0, 1, 1, 0] the second and third goods are removed, leaving two.
		for (int i=0;i<goodsList.size();i++){
			if (goodsList.get(i).getRefundStatus()!=0){
				goodsList.remove(i);
				i--;
			}
		}
	}

	public void setListener(OnCommentClickListener listener) {
		this.listener = listener;
	}

	public void setData(List<GoodsListEntity> data) {
		// Replaces the shared static list, filters it, then redraws.
		goodsList = data;
		removeRefunded();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GoodsListEntity goodsListEntity = goodsList.get(position);
		CommentViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_activity_item, null);
			holder = new CommentViewHolder();

			holder.goodImage = (ImageView) convertView
					.findViewById(R.id.iv_goodImage);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_goodName);
			holder.commentGroup = (RadioGroup) convertView
					.findViewById(R.id.rg_commentGroup);
			holder.praiseButton = (RadioButton) convertView
					.findViewById(R.id.praise);
			holder.inCommentsButton = (RadioButton) convertView
					.findViewById(R.id.in_the_comments);
			holder.badReviewButton = (RadioButton) convertView
					.findViewById(R.id.bad_review);
			holder.messageEdit = (EditText) convertView
					.findViewById(R.id.etMessage);
			// One watcher is added per inflated row, not per bind. It finds the goods through the
			// EditText's tag at change time, so a recycled row writes into whichever goods it now
			// shows.
			holder.messageEdit.addTextChangedListener(new CommentTextWatcher(
					holder) {
				@Override
				public void onEditableChanged(Editable s, CommentViewHolder holder) {
					int taggedPosition = (Integer) holder.messageEdit.getTag();
					setUserCommentText(s.toString(), taggedPosition);
				}
			});
			holder.numberView = (TextView) convertView
					.findViewById(R.id.tv_number);
			convertView.setTag(holder);

		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		holder.goodImage.setTag(goodsListEntity);
		ImageLoaderHelper.displayRoundedImage(((GoodsListEntity) holder.goodImage
				.getTag()).getIcon(), holder.goodImage,
				R.drawable.non_pic_defaults_title);

		CommonTool.setTextViewContent(holder.nameView, goodsListEntity.getDesc());

		// Shows the price and quantity joined by x.
		holder.numberView.setText("¥" + goodsListEntity.getPrice() + "x"
				+ goodsListEntity.getNum());

		holder.commentGroup.setTag(position);
		holder.commentGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Reads the position from the group's tag, which getView sets just before
						// adding this listener.
						int position = (Integer) group.getTag();

						// Praise is stored as 3, the middle rating as 2 and any other checked id
						// as 1.
						if (checkedId == R.id.praise) {

							goodsList.get(position).commentType = 3;
						} else if (checkedId == R.id.in_the_comments) {
							goodsList.get(position).commentType = 2;
						} else {
							goodsList.get(position).commentType = 1;
						}
					}
				});

		// The tag must be set before setText, because setText fires the watcher, which then writes
		// this goods' own text back to it. With the old tag it would copy the text into the goods
		// the row showed before.
		holder.messageEdit.setTag(position);
		holder.messageEdit.setText(goodsListEntity.userCommentText);
		// The stored rating is checked on every bind, praise when none is set. The change listener
		// is installed first, so the checked rating is written into commentType.
		if (goodsListEntity.commentType == 2) {
			holder.inCommentsButton.setChecked(true);
		} else if (goodsListEntity.commentType == 1) {
			holder.badReviewButton.setChecked(true);
		} else {
			holder.praiseButton.setChecked(true);
		}
		return convertView;
	}

	/**
	 * Calls the listener once per goods with non-empty comment text, in list order, passing that
	 * goods' index. isLast is true only on the last such call. For example, comments on items 0
	 * and 2 give calls (0, false) then (2, true). Goods without text, or a missing listener,
	 * produce no call.
	 */
	@Override
	public void onClick(View v) {
		// 提交评论

		if (goodsList != null) {

			int commentNumber = 0;
			for (int i = 0; i < goodsList.size(); i++) {
				if (!TextUtils.isEmpty(goodsList.get(i).userCommentText)) {
					++commentNumber;
				}
			}
			boolean isLast;
			for (int i = 0; i < goodsList.size(); i++) {
				if (listener != null
						&& !TextUtils.isEmpty(goodsList.get(i).userCommentText)) {
					isLast = --commentNumber == 0;
					listener.onClick(goodsList, goodsList.get(i).commentType,
							goodsList.get(i).userCommentText,i,isLast);
				}
			}
		}
	}

}
