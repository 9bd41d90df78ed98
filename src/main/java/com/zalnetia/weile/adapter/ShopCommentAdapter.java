/*
 * Shows a user's shop reviews in a list: merchant name, date, text and a star rating. Each row
 * opens the shop detail screen for that review's member id. getView recycles rows through a holder
 * stored as the view's plain tag. It sets a fresh click listener on each bind that captures the
 * row's comment.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.entity.LeShopCommentEntity;

import java.util.ArrayList;

/**
 * <p>作用描述：<br>商铺评价列表的ListVIew的适配器</p>
 * <p>重写方法：getCount()<br>
 * getItem(int position)<br>
 * getItemId(int position)<br>
 * getView(int position, View convertView, ViewGroup parent)<br></p>
 * 
 */
public class ShopCommentAdapter extends NullSafeBaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Untyped list. Elements are cast to LeShopCommentEntity, so any other type fails with a
     * ClassCastException.
     */
    private ArrayList comments;

    /**
     * Leaves context and comments unset, so getCount and getView need the two-argument
     * constructor.
     */
    public ShopCommentAdapter() {
    }

    public ShopCommentAdapter(Context context, ArrayList comments) {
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
     * @param position 用于指定条目
     * @return 返回条目对应的适配器数据项
     */
    public Object getItem(int position) {
        return comments.get(position);
    }

    /**
     * getItemId：通过item的位置，得到item的ID<br>
     * 
     * @param position 用于指定item的位置
     * @return 返回条目的ID
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * getView：用于返回条目布局的<br>
     * 
     * @param position 指定item的位置
     * @param convertView 用于复用converView
     * @param parent 生成条目布局的容器
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ShopCommentViewHolder holder;
        if (view == null) {
            // A null root means the inflated row gets no layout params from the list at inflation
            // time.
            view = LayoutInflater.from(context).inflate(R.layout.mine_comment_list_item_shop, null);
            holder = new ShopCommentViewHolder();

            holder.title = (TextView) view.findViewById(R.id.tv_mine_comment_title);// 标题
            holder.date = (TextView) view.findViewById(R.id.tv_mine_comment_date);// 日期
            holder.content = (TextView) view.findViewById(R.id.tv_mine_comment_content);// 内容
            holder.ratingBar = (RatingBar) view.findViewById(R.id.ratbar_shop_grade);// 评价的星星级数

            view.setTag(holder);
        } else {
            holder = (ShopCommentViewHolder) view.getTag();
        }

        // 给标题区域赋值
        final LeShopCommentEntity comment = (LeShopCommentEntity) comments.get(position);
        holder.title.setText(comment.getMerchantName());
        holder.date.setText(comment.getDate());
        holder.content.setText(comment.getContent());

        // Set visible on every bind, whatever state the recycled row was in.
        holder.ratingBar.setVisibility(View.VISIBLE);
        // The star arrives as text, so "4" becomes a rating of 4.0 and "3.5" becomes 3.5. Text
        // that is not a number makes parseFloat throw a NumberFormatException, and null throws a
        // NullPointerException.
        holder.ratingBar.setRating(Float.parseFloat(comment.getStar()));

        // 点击条目进入商铺详情
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, LeShopDetailActivity.class);
                // The member id is sent under the merchantId key.
                intent.putExtra("merchantId", comment.getMemberId());

                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * onClick：用于做条目点击的回调方法<br>
     * 
     * @param v 被点击的条目项
     */
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        Intent intent = new Intent();

        intent.setClass(context, LeShopDetailActivity.class);
        intent.putExtra("merchantId", ((LeShopCommentEntity) comments.get(position)).getMemberId());

        context.startActivity(intent);
    }

    /**
     * 
     * <p>作用描述：<br>用于复用控件时做的缓存</p>
     * <p>资源引用：无</p>
     * <p>重写方法：无</p>
     * 
     */
    public class ShopCommentViewHolder {
        public TextView title;
        public TextView date;
        public TextView content;
        public RatingBar ratingBar;
    }

}
