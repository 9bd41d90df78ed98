/*
 * Feeds a list view with comment rows built from a raw list of CommentEntity objects. Each row
 * view is reused through a holder stored under one tag key, and the row's position is stored under
 * a second key. getView fills the title, date, text and a rating icon and label, then sets the
 * adapter itself as the row's click listener. onClick reads the position back from the second key
 * and, only for comments of type 1, opens the specialty detail screen with the item's goods id.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.entity.CommentEntity;

import java.util.ArrayList;

/**
 * <p>
 * 作用描述：<br>
 * 评价列表的ListVIew的适配器
 * </p>
 * <p>
 * 重写方法：getCount()<br>
 * getItem(int position)<br>
 * getItemId(int position)<br>
 * getView(int position, View convertView, ViewGroup parent)<br>
 * </p>
 *
 */
public class CommentAdapter2 extends NullSafeBaseAdapter implements
        View.OnClickListener {
    /**
     * Needed to inflate rows and start activities. It is unset when the no-argument constructor is
     * used, so that adapter cannot draw rows.
     */
    private Context context;
    /**
     * Untyped list. getView and onClick cast every element to CommentEntity, so any other element
     * type fails with a ClassCastException.
     */
    private ArrayList comments;

    public CommentAdapter2() {
    }

    public CommentAdapter2(Context context, ArrayList comments) {
        this.context = context;
        this.comments = comments;
    }

    /**
     * getCount：用于得到item的条数<br>
     *
     * @return 返回int类型的条数
     */
    public int getCount() {
        return comments.size();
    }

    /**
     * getItem：通过条目得到适配器中的数据项<br>
     *
     * @param position
     *            用于指定条目
     * @return 返回条目对应的适配器数据项
     */
    public Object getItem(int position) {
        return comments.get(position);
    }

    /**
     * getItemId：通过item的位置，得到item的ID<br>
     *
     * @param position
     *            用于指定item的位置
     * @return 返回条目的ID
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * getView：用于返回条目布局的<br>
     *
     * @param position
     *            指定item的位置
     * @param convertView
     *            用于复用converView
     * @param parent
     *            生成条目布局的容器
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CommentViewHolder holder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.mine_comment_list_item_good, null);
            holder = new CommentViewHolder();

            holder.title = (TextView) view.findViewById(R.id.tv_mine_comment_title);// 标题
            holder.date = (TextView) view.findViewById(R.id.tv_mine_comment_date);// 日期
            holder.content = (TextView) view.findViewById(R.id.tv_mine_comment_content);// 内容
            holder.image = (ImageView) view.findViewById(R.id.iv_goodcomment_image);// 图像
            holder.goodText = (TextView) view.findViewById(R.id.tv_goodcomment_text);// 评价等级

            // A keyed tag lets the holder and the position share one view without overwriting each
            // other; onClick depends on tag_two, not tag_one.
            view.setTag(R.id.tag_one, holder);
        }else{
            holder = (CommentViewHolder)view.getTag(R.id.tag_one);
        }
        // 给标题区域赋值
        CommentEntity comment = (CommentEntity) comments.get(position);
        // 类型为4且商品名称为空时,标题显示为话费充值
        String goodsName = comment.getGoodsName();
        // Only type 4 with a null or empty goods name gets the fixed recharge title. Every other
        // case shows the goods name as it is, even when it is empty.
        if (comment.getType() == 4 && TextUtils.isEmpty(goodsName)) {
            holder.title.setText("微乐话费充值");
        } else {
            holder.title.setText(comment.getGoodsName());
        }
        holder.date.setText(comment.getDate());
        holder.content.setText(comment.getContent());
        // Star 1 maps to the bad rating and 2 to the middle one. Every other value, such as 0, 3
        // or 5, falls through to the good rating.
        if (comment.getStar() == 1) {
            holder.image.setImageResource(R.drawable.bad_comment);
            holder.goodText.setText("差评");
        } else if (comment.getStar() == 2) {
            holder.image.setImageResource(R.drawable.getaway_reviews);
            holder.goodText.setText("中评");
        } else {
            holder.image.setImageResource(R.drawable.favorable_comment);
            holder.goodText.setText("好评");
        }

        // Written on every bind, not just on inflate, because a recycled view must report its new
        // position. A stale value would open the wrong comment.
        view.setTag(R.id.tag_two, position);

        // 注册条目点击事件
        view.setOnClickListener(this);

        return view;
    }

    /**
     * onClick：用于做条目点击的回调方法<br>
     *
     * @param v
     *            被点击的条目项
     */
    public void onClick(View v) {
        // The cast fails with a NullPointerException if the view was never bound by getView, since
        // tag_two would be null.
        int position = (Integer) v.getTag(R.id.tag_two);
        Intent intent = new Intent();

        // Clicks on comments of any type other than 1 do nothing.
        if (((CommentEntity) comments.get(position)).getType() == 1) {
            intent.setClass(context, SpecialtyInformationActivity.class);
            // With these flags, a running detail activity is brought forward or reused at the top
            // instead of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The goods id travels in the intent's type field, not as an extra.
            intent.setType(((CommentEntity) comments.get(position)).getGid());
            context.startActivity(intent);
        }

    }

    /**
     *
     * <p>
     * 作用描述：<br>
     * 用于复用控件时做的缓存
     * </p>
     * <p>
     * 资源引用：无
     * </p>
     * <p>
     * 重写方法：无
     * </p>
     *
     */
    public class CommentViewHolder {
        public TextView title;
        public TextView date;
        public TextView content;
        public ImageView image;
        public TextView goodText;
    }

}
