/*
 * Lists goods for rating, each row holding an image, a name, a three-way rating group, a message
 * box and a submit button. The holder's type field carries the chosen rating as 3 for praise, 2
 * for middle and 1 for any other choice. Every bind resets the rating to praise and empties the
 * message. Pressing submit passes the whole list, that rating, the trimmed message and the row
 * position to the registered OnCommentButtonClickListener. RefreshListData swaps in a new list and
 * rebinds.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.net.YdhImageView;

import java.util.List;

public class CommentGoodListAdapter extends BaseAdapter {

	/**
	 * Read by every count, bind and submit callback; getCount calls size on it directly.
	 */
	private List<GoodsListEntity> list;
	private Context context;
	/**
	 * Optional; while none is set, submit presses do nothing.
	 */
	private OnCommentButtonClickListener listener;
	public CommentGoodListAdapter(Context context,List<GoodsListEntity> list) {
		this.context = context;
		this.list = list;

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
		final GoodsListEntity entity = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_activity_item, null);
			viewHolder = new ViewHolder();
			//ImageView
			viewHolder.iv_goodImage = (ImageView) convertView.findViewById(R.id.iv_goodImage);
			//Text
			viewHolder.tv_goodName = (TextView) convertView.findViewById(R.id.tv_goodName);
			//RadioGroup
			viewHolder.rg_commentGroup = (RadioGroup) convertView.findViewById(R.id.rg_commentGroup);
			viewHolder.rb_praise = (RadioButton) convertView.findViewById(R.id.praise);
			viewHolder.in_the_comments = (RadioButton) convertView.findViewById(R.id.in_the_comments);
			viewHolder.bad_review = (RadioButton) convertView.findViewById(R.id.bad_review);
			//EditText
			viewHolder.etMessage = (EditText) convertView.findViewById(R.id.etMessage);
			//Button
			viewHolder.btn_comment_commit = (Button) convertView.findViewById(R.id.btn_comment_commit);
			
			// New rows start rated as praise, matching the check that getView sets below.
			viewHolder.type = 3;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Image and name are only set when present.
		if(entity.getIcon() != null){
			YdhImageView yd = new YdhImageView(viewHolder.iv_goodImage,R.drawable.non_pic_defaults);
    		yd.setImage(entity.getIcon());
		}
		if(entity.getDesc() != null){
			viewHolder.tv_goodName.setText(entity.getDesc());
		}
		// The holder is kept on the group and button tags, so each listener gets the row's current
		// holder from the view it fires on.
		viewHolder.rg_commentGroup.setTag(viewHolder);
		viewHolder.rg_commentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				ViewHolder mHolder = (ViewHolder) group.getTag();
				if(mHolder != null){
					// Maps the checked button to a rating: praise gives 3, middle 2, and anything
					// else 1.
					if (checkedId == R.id.praise) {
						mHolder.type = 3;
	                } else if (checkedId == R.id.in_the_comments) {
	                	mHolder.type = 2;
                    } else {//差评
                    	mHolder.type = 1;
                    }
				}
			}
		});
		// This runs after the listener is attached, so switching a reused row back to praise also
		// resets its type to 3; a row already on praise keeps type 3.
		viewHolder.rb_praise.setChecked(true);
		// Clears any message a reused row still held.
		viewHolder.etMessage.setText("");//评论内容
		viewHolder.btn_comment_commit.setTag(viewHolder);
		viewHolder.btn_comment_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewHolder mHolder = (ViewHolder) v.getTag();
				if(mHolder != null){
					// The message is trimmed, and an empty one is still passed on.
					String comment_text = mHolder.etMessage.getText().toString().trim();//评论内容
					if(listener != null && comment_text != null){
						// position is the one captured at this bind, so it matches the item the
						// row currently shows.
						listener.onClick(list,mHolder.type, comment_text, position);
					}
				}
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder{
		/** 按钮差评. */
		public RadioButton bad_review;
		/** 按钮中评. */
		public RadioButton in_the_comments;
		/** 按钮好评. */
		public RadioButton rb_praise;
		/**单选组*/
		public RadioGroup rg_commentGroup;
		/**商品图片*/
		public ImageView iv_goodImage;
		/**评论商品名称*/
		public TextView tv_goodName;
		/**类型*/
	   	public int type;
	   	/**评论留言*/
	   	public EditText etMessage;
	   	/**提交按钮*/
	   	public Button btn_comment_commit;
	}
	/**
     * 按钮点击事件对应的监听
     */
    public interface OnCommentButtonClickListener
    {
        /**
         * 
         * <p>
         * 方法名：onClick</P>
         * 参数：@param list
         * 参数：@param type
         * 参数：@param commend
         * 参数：@param position
         * <p>
         * 描述：按钮点击事件对应的
         * </p>
         */
        public void onClick(List<GoodsListEntity> list,int type, String commend, int position);

    }
    
    /**
    * <p>
    * 描述：按钮点击事件对应监听 设置监听
    * </p>
    */
   public void setOnCommentButtonClickListener(OnCommentButtonClickListener listener)
   {
       this.listener = listener;
   }
   
   /**
    * RefreshListData:刷新列表.<br/>
    * @param list
    */
	public void RefreshListData(List<GoodsListEntity> list) {
		// Replaces the list reference and rebinds all rows.
		this.list = list;
		this.notifyDataSetChanged();
	}
}
