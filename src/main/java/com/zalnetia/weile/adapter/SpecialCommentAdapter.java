/*
 * Shows one product's comments a page at a time on top of AbsListViewAdapter. doRequest posts the
 * comment-list request for gid and mCurrentPage. The callback decodes the reply's "data" string,
 * builds one ShopGoodsCommentBean per entry into list_ShopGoodsComment, and posts a success or
 * null code to handler. The handler clears rows on page one, then either appends the page and
 * advances mCurrentPage, or sets a status that depends on the page when nothing came back.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.ProductSysTagEntity;
import com.zalnetia.weile.entity.ShopGoodsCommentBean;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.ImageUtility;
import com.zalnetia.weile.utils.JSONReadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialCommentAdapter extends AbsListViewAdapter<ShopGoodsCommentBean, SpecialCommentAdapter.ViewHolder> {

    /**
     * Every failure path in doRequest's callback posts the null code: a network error, non-string
     * data, a null decode result or a JSON parse error.
     */
    private final int requestSellerCommentListSuccess = 1;
    private final int requestSellerCommentListNull = 2;

    /**
     * Written by the callback and read by the handler after a success message; each response
     * replaces it with a new list.
     */
    private List<ShopGoodsCommentBean> list_ShopGoodsComment;

    private String gid;

    public SpecialCommentAdapter(Context context, ListView listView, String gid) {
        super(context, listView);
        this.gid = gid;
    }


    @Override
    protected View createItem() {
        return View.inflate(mContext, R.layout.adapter_shop_goods_comment, null);
    }

    @Override
    protected ViewHolder initHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
        viewHolder.tv_lv = (TextView) convertView.findViewById(R.id.tv_lv);
        viewHolder.iv_star = (ImageView) convertView.findViewById(R.id.iv_star);
        viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        viewHolder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
        viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        return viewHolder;
    }

    @Override
    protected void setViewContent(final ViewHolder viewHolder, final ShopGoodsCommentBean comment, final int position) {
        viewHolder.tv_user.setText(comment.getUser());
        viewHolder.tv_lv.setText(comment.getLv());
        viewHolder.tv_date.setText(comment.getDate());
        ImageUtility.commentStarSmall(viewHolder.iv_star, comment.getStar());
        viewHolder.tv_content.setText(comment.getContent());
        // Only the first tag is shown, and an empty tag list makes get(0) throw
        // IndexOutOfBoundsException.
        ProductSysTagEntity tag = comment.getTagList().get(0);
        viewHolder.tv_tag.setText(tag.getTagName() + " : " + tag.getTagValue());
    }

    protected class ViewHolder {
        public TextView tv_user;
        public TextView tv_lv;
        public ImageView iv_star;
        public TextView tv_content;
        public TextView tv_tag;
        public TextView tv_date;
    }

    @Override
    protected void doRequest() {
        try {
            // mCurrentPage is the page requested, and the handler advances it only after a
            // non-empty page.
            FetchDataHelper.post(HttpRequestUrl.getGoodCommentList(),
                    HttpRequestBody.getGoodCommentList(gid, mCurrentPage, 1),
                    new DataFetcherRunnable.IFetchCallback() {

                        @Override
                        public void errorMessage(int resultCode, String data) {
                            handler.sendEmptyMessage(requestSellerCommentListNull);
                        }

                        @Override
                        public void fetchSuccess(String content) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                // jsonObject.get throws JSONException when "data" is missing; the
                                // catch below reports that as the null code.
                                if (jsonObject.get("data") instanceof String) {
                                    String decryptData = JSONReadUtils.JsonEnncryptToString(jsonObject);
                                    // A null result from JsonEnncryptToString counts as no
                                    // comments.
                                    if (decryptData == null) {
                                        handler.sendEmptyMessage(requestSellerCommentListNull);
                                    } else {
                                        JSONObject jsonObj = new JSONObject(decryptData);
                                        // A missing "commentList" throws JSONException here and is
                                        // reported as the null code.
                                        JSONArray commentList_array = jsonObj.getJSONArray("commentList"); // 评论列表
                                        list_ShopGoodsComment = new ArrayList<>();
                                        for (int i = 0; i < commentList_array.length(); i++) {
                                            JSONObject json_comment = commentList_array.getJSONObject(i);
                                            ShopGoodsCommentBean shopGoodsComment = new ShopGoodsCommentBean(json_comment);
                                            list_ShopGoodsComment.add(shopGoodsComment);
                                        }
                                        handler.sendEmptyMessage(requestSellerCommentListSuccess);
                                    }
                                } else {
                                    handler.sendEmptyMessage(requestSellerCommentListNull);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(requestSellerCommentListNull);
                            }
                        }
                    });
        } catch (JSONException e) {
            // A failure while building the request body is only printed, so no message is posted
            // and the status is left unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Looper of the thread that built the adapter, so the callback's list hands over
     * to the adapter there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case requestSellerCommentListSuccess:
                    // 如果是第一页，清除原来的数据
                    if (mCurrentPage == 1) {
                        clearBeanList();
                    }

                    // An empty page sets a status that depends on whether it is page one, and
                    // returns before appending, so mCurrentPage does not advance.
                    if (list_ShopGoodsComment.size() == 0) // 没有更多数据
                    {
                        switch (mCurrentPage) {
                            case 1:
                                changeRequestStatus(1);
                                break;
                            default:
                                changeRequestStatus(4);
                                break;
                        }
                        return;
                    }

                    isLastPage = false;
                    appendData(list_ShopGoodsComment, isLastPage);
                    // Advanced only after comments are appended, so the next doRequest fetches the
                    // following page.
                    mCurrentPage++;
                    break;
                case requestSellerCommentListNull:
                    // Same page-dependent status as an empty result; mCurrentPage is kept, so the
                    // next request repeats the same page.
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
