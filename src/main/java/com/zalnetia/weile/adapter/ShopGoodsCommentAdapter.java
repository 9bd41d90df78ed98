/*
 * Shows the paged comments on one goods item, identified by gid, on top of AbsListViewAdapter,
 * whose page counter, status and data-append methods it uses. doRequest posts the comment-list
 * request for mCurrentPage. The callback parses the response and sends either a success or an
 * empty message to a Handler. On success the Handler appends the page and advances mCurrentPage;
 * otherwise it sets a status code. setViewContent binds each comment: masked user name, level,
 * date, tag list, a star icon, and optional content, seller reply, follow-up comment and follow-up
 * reply, each hidden when empty.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.SpecialtyInformationEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.DataFetcherRunnable_test;
import com.zalnetia.weile.net.FetchDataHelper_test;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.HideUserName;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 某商家商品的评价
 */
public class ShopGoodsCommentAdapter
        extends
        AbsListViewAdapter<SpecialtyInformationEntity.CommentList, ShopGoodsCommentAdapter.ViewHolder> {
    private Context context;
    /**
     * Created in the constructor with no Looper argument, so it handles messages on the thread
     * that built the adapter. The request callback reaches the list only through it.
     */
    private Handler handler;
    private int totalPage;
    // 获取到列表成功
    private final int requestSellerCommentListSuccess = 1;
    // 获取到列表失败
    private final int requestSellerCommentListNull = 2;
    /**
     * Holds only the latest fetched page; it is replaced on each success before being appended.
     */
    private List<SpecialtyInformationEntity.CommentList> list_ShopGoodsComment;

    private String gid;

    public ShopGoodsCommentAdapter(Context context, ListView listView, String gid) {
        super(context, listView);
        this.context = context;
        // Loading text for the base class's load view.
        mLoadView.loadText = "加载评价数据中，请稍等......";
        this.gid = gid;
        list_ShopGoodsComment = new ArrayList<SpecialtyInformationEntity.CommentList>();
        // 创建一个Handler对象
        // 处理子线程返回来的数据
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case requestSellerCommentListSuccess:
                        SpecialtyInformationEntity sie = (SpecialtyInformationEntity) msg.obj;
                        // Page 1 clears existing rows, so a reload does not append to the old
                        // list.
                        if (mCurrentPage == 1) {
                            clearBeanList();
                        }
                        list_ShopGoodsComment = sie.getCommentList();
                        // doRequest only sends success with a non-empty list, so this branch runs
                        // only if that filter changes. Page 1 and later pages get different status
                        // codes.
                        if (list_ShopGoodsComment.size() == 0) {
                            switch (mCurrentPage) {
                                case 1:
                                    changeRequestStatus(1);
                                    break;
                                default:
                                    changeRequestStatus(4);
                                    break;
                            }
                        }
                        // Every successful page is appended as not being the last one.
                        isLastPage = false;
                        appendData(list_ShopGoodsComment, isLastPage);
                        // The page counter advances only after a success, so the next doRequest
                        // after an empty or failed response asks for the same page.
                        mCurrentPage++;
                        break;
                    case requestSellerCommentListNull:
                        // Empty or failed response: page 1 and later pages get different status
                        // codes, and mCurrentPage is left unchanged.
                        if (mCurrentPage == 1) {
                            changeRequestStatus(1);
                        } else {
                            changeRequestStatus(4);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected View createItem() {
        // Rows are inflated without a parent view.
        return View.inflate(mContext, R.layout.comment_item_list, null);
    }

    @Override
    protected ViewHolder initHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.iv_comment_img = (ImageView) convertView.findViewById(R.id.iv_comment_img);
        viewHolder.tv_user_id = (TextView) convertView.findViewById(R.id.tv_user_id);
        viewHolder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
        viewHolder.tv_comment_cotent = (TextView) convertView.findViewById(R.id.tv_comment_cotent);
        viewHolder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
        viewHolder.tv_specifications = (TextView) convertView.findViewById(R.id.tv_specifications);
        viewHolder.businessman_answer = (TextView) convertView.findViewById(R.id.businessman_answer);
        viewHolder.add_comment = (TextView) convertView.findViewById(R.id.add_comment);
        viewHolder.add_businessman_answer = (TextView) convertView.findViewById(R.id.add_businessman_answer);
        return viewHolder;
    }

    @Override
    protected void setViewContent(ViewHolder viewHolder, SpecialtyInformationEntity.CommentList comment, int position) {
        viewHolder.tv_user_id.setText(HideUserName.hideUserName(comment.getUser()));
        viewHolder.tv_level.setText(comment.getLv());
        viewHolder.tv_comment_time.setText(comment.getDate());

        viewHolder.tv_specifications.setText(comment.getTagList());

        // 判断评价的等级
        // 好评
        if (comment.getStar() == 3) {
            // Star values 3, 2 and 1 each pick an icon; any other value sets no image here.
            viewHolder.iv_comment_img.setImageResource(R.drawable.favorable_comment);
            // 中评
        } else if (comment.getStar() == 2) {
            viewHolder.iv_comment_img.setImageResource(R.drawable.getaway_reviews);
            //　差评
        } else if (comment.getStar() == 1) {
            viewHolder.iv_comment_img.setImageResource(R.drawable.bad_comment);
        }

        //判断是否有评价内容
        if (!TextUtils.isEmpty(comment.getContent())) {
            // Each optional field switches visibility both ways because rows are reused, and an
            // empty field must hide text left over from another comment.
            viewHolder.tv_comment_cotent.setVisibility(View.VISIBLE);
            viewHolder.tv_comment_cotent.setText(comment.getContent().trim());
        } else {
            viewHolder.tv_comment_cotent.setVisibility(View.GONE);
        }
        // 商家答复,判断是否有商家答复
        if (!TextUtils.isEmpty(comment.getReplyContent())) {
            viewHolder.businessman_answer.setVisibility(View.VISIBLE);
            viewHolder.businessman_answer.setText("商家答复：" + comment.getReplyContent().trim());
            // The prefix 商家答复： is five characters long, so the range 0 to 5 colors just that
            // prefix.
            StringUtils.setTextColor(viewHolder.businessman_answer, 0, 5,
                    context.getResources().getColor(R.color.b_black));
        } else {
            viewHolder.businessman_answer.setVisibility(View.GONE);
        }
        //判断是否有追加评价
        if (!TextUtils.isEmpty(comment.getReCommentContent())) {
            viewHolder.add_comment.setVisibility(View.VISIBLE);

            String dat = "", label = "";
            // dataToLong compares the follow-up time with the comment date. When it returns "1"
            // the label is 当天追加评价: with nothing before it; any other returned string is placed
            // before 天后追加评价: .
            if ("1".equals(HideUserName.dataToLong(comment.getReCommentTime(), comment.getDate()))) {
                label = "当天追加评价: ";
            } else {
                dat = HideUserName.dataToLong(comment.getReCommentTime(), comment.getDate());
                label = "天后追加评价: ";
            }
            viewHolder.add_comment.setText((dat + label) + comment.getReCommentContent());
            // The colored span covers the whole label. For example, "3" plus 天后追加评价: with its
            // trailing space is 9 characters, so the range is 0 to 9; the same-day label alone is
            // 8.
            StringUtils.setTextColor(viewHolder.add_comment, 0, (dat + label).length(),
                    context.getResources().getColor(R.color.b_black));
        } else {
            viewHolder.add_comment.setVisibility(View.GONE);
        }
        // 判断是否有商家答复追加
        if (!TextUtils.isEmpty(comment.getReReplyContent())) {
            viewHolder.add_businessman_answer.setVisibility(View.VISIBLE);
            viewHolder.add_businessman_answer.setText("商家答复：" + comment.getReReplyContent().trim());
            // Same five-character prefix coloring as the first reply.
            StringUtils.setTextColor(viewHolder.add_businessman_answer, 0, 5,
                    context.getResources().getColor(R.color.b_black));
        } else {
            viewHolder.add_businessman_answer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // No comment row is enabled, so rows do not respond to clicks.
        return false;
    }

    @Override
    protected void doRequest() {
        try {
            // Requests page mCurrentPage for this gid, with 1 passed as the third argument.
            FetchDataHelper_test.post(HttpRequestUrl.getGoodCommentList(), HttpRequestBody.getGoodCommentList(gid, mCurrentPage, 1),
                    new DataFetcherRunnable_test.IFetchCallback_test() {

                        @Override
                        public void fetchSuccess(Object object) {
                            YDHData ydh = (YDHData) object;
                            Message msg = new Message();
                            msg.what = requestSellerCommentListSuccess;
                            try {
                                SpecialtyInformationEntity sie = MyGsonUitl.fromJson(
                                        ydh.getData(), SpecialtyInformationEntity.class);
                                // A null entity, a null list or an empty list all become the empty
                                // message, so a success message always carries at least one
                                // comment.
                                if (sie != null && sie.getCommentList() != null && sie.getCommentList().size() > 0) {
                                    msg.obj = sie;
                                } else {
                                    msg.what = requestSellerCommentListNull;
                                }
                            } catch (Exception e) {
                                // A parse failure is reported the same way as an empty response.
                                msg.what = requestSellerCommentListNull;
                                e.printStackTrace();
                            }
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void errorMessage(int resultCode, Object data) {
                            // Request errors are handled the same as an empty page.
                            handler.sendEmptyMessage(requestSellerCommentListNull);
                        }
                    });
        } catch (JSONException e1) {
            // If building the request body throws, nothing is sent and no message reaches the
            // handler, so the status and page stay as they were.
            e1.printStackTrace();
        }
    }

    /**
     * Views of one comment row, looked up once in initHolder and filled again by setViewContent
     * each time the row is bound.
     */
    protected class ViewHolder {
        public ImageView iv_comment_img;
        public TextView tv_user_id;
        public TextView tv_level;
        public TextView tv_comment_cotent;
        public TextView tv_comment_time;
        public TextView tv_specifications;
        public TextView businessman_answer;
        public TextView add_comment;
        public TextView add_businessman_answer;
    }
}
