package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.MineMyNewsCommentEntity;
import com.zalnetia.weile.utils.CommonTool;

import java.util.ArrayList;

/**
 * <p>
 * 作用描述：<br>
 * 新闻评价列表的ListVIew的适配器
 * </p>
 * <p>
 * 重写方法：getCount()<br>
 * getItem(int position)<br>
 * getItemId(int position)<br>
 * getView(int position, View convertView, ViewGroup parent)<br>
 * </p>
 *
 */
public class NewsCommentAdapter extends NullSafeBaseAdapter {
    private Context context;
    private ArrayList<MineMyNewsCommentEntity> newsComments;

    public NewsCommentAdapter(Context context,
                              ArrayList<MineMyNewsCommentEntity> newsComments) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes show after
        // notifyDataSetChanged.
        this.newsComments = newsComments;
    }

    /**
     * getCount：用于得到item的条数<br>
     *
     * @return 返回int类型的条数
     */
    public int getCount() {
        // newsComments must be non-null. An empty list simply shows no rows.
        return newsComments.size();
    }

    /**
     * getItem：通过条目得到适配器中的数据项<br>
     *
     * @param position
     *            用于指定条目
     * @return 返回条目对应的适配器数据项
     */
    public Object getItem(int position) {
        return newsComments.get(position);
    }

    /**
     * getItemId：通过item的位置，得到item的ID<br>
     *
     * @param position
     *            用于指定item的位置
     * @return 返回条目的ID
     */
    public long getItemId(int position) {
        // The id is the position, so ids do not stay stable when the list changes.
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
        // A recycled view reuses the holder stored through the untagged setTag.
        View view = convertView;
        NewsCommentViewHolder holder;
        if (view == null){
            // A null parent drops the root's layout_* attributes in favour of the ListView
            // defaults.
            view = LayoutInflater.from(context).inflate(R.layout.mine_mynews_commnet_item, null);
            holder = new NewsCommentViewHolder();

            holder.title = (TextView) view
                    .findViewById(R.id.tv_mynews_comment_title);// 新闻标题
            holder.date = (TextView) view
                    .findViewById(R.id.tv_mynews_comment_date);// 新闻日期
            holder.content = (TextView) view
                    .findViewById(R.id.tv_mynews_comment_commnetcontent);// 评论文本内容

            view.setTag(holder);
        }else{
            holder = (NewsCommentViewHolder)view.getTag();
        }

        MineMyNewsCommentEntity newsComment = newsComments.get(position);
        // Each field shows its value. A null value clears that TextView.
        CommonTool.setTextViewContent(holder.title, newsComment.getTitle());
        CommonTool.setTextViewContent(holder.content, newsComment.getContent());
        CommonTool.setTextViewContent(holder.date, newsComment.getDate());

        return view;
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
    public class NewsCommentViewHolder {
        public TextView title;
        public TextView date;
        public TextView content;
    }
}
