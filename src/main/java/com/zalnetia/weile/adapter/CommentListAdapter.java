/*
 * Lists comments on a friend-circle post. It fills each row with avatar, name, an optional
 * reply-to name, expression-rendered content and a relative date. Tapping or long-pressing a row
 * compares the comment's memberId with the logged-in user's id. Tapping someone else's comment
 * opens the shared input bar for a reply, while the user's own comments and long presses open a
 * dialog whose item indexes map to delete or copy. Deletion posts to the server and reports the
 * outcome through the caller's Handler, using message codes chosen by the simple class name of the
 * hosting Context. Tapping the avatar opens either the user's own trend page or the other member's
 * page.
 */
package com.zalnetia.weile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_MyTrend;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_UserTrend;
import com.zalnetia.weile.entity.FriendsTrendCommentEntity;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.system.DiffUtil;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.util.List;

import org.json.JSONException;

/**
 * 评论adapter
 */
public class CommentListAdapter extends NullSafeBaseAdapter {
    private Context context;
    private List<FriendsTrendCommentEntity> comments;
    private Handler handler;
    /**
     * Passed to ExpressionUtil when rendering content; nothing in this class changes it from its
     * initial value.
     */
    private String keyword = "";
    /**
     * The caller's comment input bar. A tap on another member's comment stores that comment as
     * this layout's tag, so the send code can tell which comment is being answered.
     */
    private RelativeLayout inputLayout;

    public CommentListAdapter(Context context, List<FriendsTrendCommentEntity> comments,
                              RelativeLayout inputLayout, Handler handler) {
        this.context = context;
        this.inputLayout = inputLayout;
        this.comments = comments;
        this.handler = handler;
    }

    /**
     * 删除我的评论
     */
    private void deleteComment(final String commentId) {

        DialogUitl.showDialog("正在删除评论", context);

        try {
            HttpClient.sendRequest(ServiceUrl.getRemoveCommentUrl(), ApiRequestBuilder.buildComentdLike(commentId),
                    new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onSuccess(String resp) {
                            // The checks are substring matches in sequence.
                            // FriendCircle_Find_Trend_UserTrend also contains
                            // FriendCircle_Find_Trend, so for that host the first branch sends 19
                            // and the separate check below also sends 6. A host matching none of
                            // the names gets no message.
                            if (context.getClass().getSimpleName().contains("FriendCircle_Find_Trend")) {

                                handler.sendEmptyMessage(19);

                            } else if (context.getClass().getSimpleName().contains("FriendCircle_Trend_TrendDetail")) {

                                handler.sendEmptyMessage(19);
                            } else if (context.getClass().getSimpleName().contains("FriendCircle_Find_Trend_MyTrend")) {

                                handler.sendEmptyMessage(19);
                            }
                            if (context.getClass().getSimpleName().contains("FriendCircle_Find_Trend_UserTrend")) {

                                handler.sendEmptyMessage(6);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            LogUitl.SystemOut(code + "---" + msg);
                            // Unlike the success path, the first test here is an exact equals. A
                            // UserTrend host therefore skips it and receives only 7, while
                            // Find_Trend, TrendDetail and MyTrend hosts receive 20.
                            if (context.getClass().getSimpleName().equals("FriendCircle_Find_Trend")
                                    || context.getClass().getSimpleName().contains("FriendCircle_Trend_TrendDetail") || context
                                            .getClass().getSimpleName().contains("FriendCircle_Find_Trend_MyTrend")) {

                                handler.sendEmptyMessage(20);

                            } else if (context.getClass().getSimpleName().contains("FriendCircle_Find_Trend_UserTrend")) {

                                handler.sendEmptyMessage(7);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // comments must not be null; no null guard here.
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the comment entity, so callers of getItem get an
        // Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (null == convertView) {

            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_friends_trend_comment, null);

            holder = new CommentViewHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.comment_item);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_icon_comment);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_user_comment);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date_comment);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content_comment);
            holder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_huifu);
            holder.replyToLayout = (LinearLayout) convertView.findViewById(R.id.ll_huifutoname);
            holder.toName = (TextView) convertView.findViewById(R.id.tv_toname);
            convertView.setTag(holder);
        } else {

            holder = (CommentViewHolder) convertView.getTag();
        }

        // item is final so the click listeners created below capture the comment bound in this
        // call, not whatever the recycled row shows later.
        final FriendsTrendCommentEntity item = comments.get(position);

        holder.comment = comments.get(position);
        // When the avatar URL is null the image is not reset, so a recycled row keeps the previous
        // avatar.
        if (null != item.getAvatar()) {
            ImageLoaderHelper.displayStyledImage(item.getAvatar(),
                    holder.avatar, R.drawable.default_male,
                    ImageLoaderHelper.DisplayStyle.CircleBitmap);
        }

        // A reply shows the "to" layout with the parent member's name. Names are set only when
        // non-null, and for replies only when both names are present.
        if (!item.getHasParent()) {
            holder.replyToLayout.setVisibility(View.GONE);
            if (item.getMemberName() != null)
                holder.userName.setText(item.getMemberName());
        } else if (item.getHasParent()) {
            holder.replyToLayout.setVisibility(View.VISIBLE);
            if (item.getMemberName() != null && item.getParentMemberName() != null) {
                holder.userName.setText(item.getMemberName());
                holder.toName.setText(item.getParentMemberName());
            }
        }

        if (null != item.getContent()) {
            SpannableString spannableString = ExpressionUtil.getExpressionString(context, item.getContent(), keyword);
            holder.contentText.setText(spannableString);
        }

        // The current time and createTime are both divided by 1000 with integer division, which
        // assumes createTime is in milliseconds like currentTimeMillis. The raw createTime string
        // is passed as a third argument.
        holder.dateText.setText(DiffUtil.dateDiff2(System.currentTimeMillis() / 1000, item.getCreateTime() / 1000, ""
                + item.getCreateTime()));
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 如果是自己的评论长按显示删除自己的评论,否则复制评论
                if (item.getMemberId() != Long.parseLong(UserInfoManager.getUserInfo().memberId)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // The single item has index 0, which copies the content to the clipboard.
                    builder.setItems(new String[] { "" }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // 复制
                                    TelephoneUtil.copy(item.getContent(), context);
                                    Toast.makeText(context, "文本复制成功", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Own comment: index 0 deletes, index 1 copies.
                    builder.setItems(new String[] { "", "" },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // 删除自己的评论
                                            deleteComment(item.getId() + "");

                                            break;
                                        case 1:
                                            // 复制
                                            TelephoneUtil.copy(item.getContent(), context);
                                            Toast.makeText(context, "文本复制成功", Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                return true;
            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Someone else's comment starts a reply to it. The user's own comment opens the
                // same delete/copy dialog as a long press.
                if (item.getMemberId() != Long.parseLong(UserInfoManager.getUserInfo().memberId)) {

                    EditText comment_input = (EditText) inputLayout.findViewById(R.id.et_sendmessage);

                    // The comment is stored as the input bar's tag, and the hint carries the
                    // member name being answered.
                    inputLayout.setTag(comments.get(position));
                    comment_input.setHint("" + comments.get(position).getMemberName());
                    comment_input.requestFocus();

                    // showSoftInput is called after requestFocus because the keyboard attaches to
                    // the focused view.
                    InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(comment_input, 0);

                    if (inputLayout.getVisibility() == View.GONE) {
                        inputLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(new String[] { "", "" },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:

                                            deleteComment(item.getId() + "");
                                            break;
                                        case 1:
                                            // 复制
                                            TelephoneUtil.copy(item.getContent(), context);
                                            Toast.makeText(context, "文本复制成功", Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The id is compared as a string with the stored memberId, so both must share the
                // same decimal form to count as the user's own avatar.
                String mid = item.getMemberId() + "";
                if (mid != null && mid.equals(UserInfoManager.getUserInfo().memberId)) {
                    Intent intent = new Intent(context, FriendCircle_Find_Trend_MyTrend.class);
                    context.startActivity(intent);

                } else {
                    Intent intent = new Intent(context, FriendCircle_Find_Trend_UserTrend.class);
                    String avatar = item.getAvatar();
                    String username = item.getMemberName();
                    // The other member's page receives the extras memberid, avatar and user_name.
                    intent.putExtra("memberid", mid);
                    intent.putExtra("avatar", avatar);
                    intent.putExtra("user_name", username);
                    context.startActivity(intent);
                }

            }
        });
        return convertView;
    }

    public class CommentViewHolder {
        public ImageView avatar;
        public TextView userName;
        public TextView dateText;
        public TextView contentText;
        public RelativeLayout itemLayout;
        public FriendsTrendCommentEntity comment;
        public RelativeLayout replyLayout;
        public LinearLayout replyToLayout;
        public TextView toName;
    }
}
