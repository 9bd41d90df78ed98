/*
 * Shows the member's blacklisted friends in a pull-to-refresh list and keeps the list in step with
 * two sources. Pulling down asks IMConnectionManager to reload the blacklist, and the handler
 * copies the returned list in. A broadcast on "UpdateFriendorBlackList" copies the list held by
 * UserInfoManager instead. Both paths refill friendList in place and notify the adapter, and then
 * updateEmptyView shows the empty-state text when no rows remain. The receiver is registered in
 * initViews and unregistered in onDestroy.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ViewHolderListAdapter;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ImageLoaderHelper.DisplayStyle;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.ViewHolder;

import java.util.List;

/**
 * 好友黑名单界面
 * 
 */
public class FriendCircle_MyFriend_Black extends BaseActivity implements OnClickListener {
    private PullToRefreshListView                listView;
    private List<IM_Friend>                      friendList;
    /**
     * Set to this activity in onCreate before initViews runs, because the row click handler starts
     * the detail screen through it.
     */
    private Context                              context;
    private ViewHolderListAdapter<IM_Friend>     adapter;
    private TextView                             emptyText;
    private ImageButton                          backButton;
    /**
     * Kept so that onDestroy unregisters the same instance that initViews registered.
     */
    public MyFriendListUpdateReceiver            updateReceiver;
    /**
     * Passed to loadBlackList as the message code; the handler applies list results only when a
     * message carries this value.
     */
    private final int                            refreshWhat = 901;

    /**
     * 初始化view
     */
    @SuppressWarnings("unchecked")
    private void initViews() {
        emptyText = (TextView) findViewById(R.id.null_text);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // The list obtained here is the one handed to the adapter, so later updates clear and
        // refill it rather than assigning a new list.
        friendList = UserInfoManager.getUserInfo().getBlackFriendList();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                IMConnectionManager.loadBlackList(handler, refreshWhat);
            }
        });
        adapter = new ViewHolderListAdapter<IM_Friend>(FriendCircle_MyFriend_Black.this, friendList,
                R.layout.adapter_friends_black_item) {

            @Override
            public void convert(ViewHolder holder, final IM_Friend friend) {
                // 设置头像
                int sex = friend.getMemberGender();
                // Gender 0 gets the male placeholder and any other value the female one; the image
                // is drawn as a circle.
                ImageLoaderHelper.displayStyledImage(friend.getMemberHeadImgUrl(), (ImageView) holder.getView(R.id.user_avatar),
                        sex == 0 ? R.drawable.default_male : R.drawable.default_female, DisplayStyle.CircleBitmap);
                if (friend.getMemberNickname() != null) {
                    // A non-empty remark is shown as "Nickname(Remark)". With no nickname, the
                    // name text is shown as empty text.
                    if (friend.getMemberRemarkname() != null && !friend.getMemberRemarkname().equals("")) {
                        holder.setText(R.id.user_nick, friend.getMemberNickname() + "(" + friend.getMemberRemarkname() + ")");
                    } else {
                        holder.setText(R.id.user_nick, friend.getMemberNickname());
                    }
                } else {
                    holder.setText(R.id.user_nick, "");
                }
                if (friend.getMemberSignature() != null) {
                    holder.setText(R.id.user_detail, friend.getMemberSignature());
                } else {
                    holder.setText(R.id.user_detail, "");
                }
                // The listener is attached per row in convert and captures that row's friend; the
                // detail screen gets its phone as "userDomain_id", its member id and its nickname.
                holder.getView(R.id.friend_layout_rl).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FriendCircle_MyFriend_Black.this.context, FriendCircle_FriendDetail.class);
                        intent.putExtra("userDomain_id", friend.getMemberMobilePhone());
                        intent.putExtra("memberId", friend.getMemberId());
                        intent.putExtra("user_name", friend.getMemberNickname());
                        FriendCircle_MyFriend_Black.this.context.startActivity(intent);
                    }
                });
            }

        };
        listView.setAdapter(adapter);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        updateReceiver = new MyFriendListUpdateReceiver();
        IntentFilter updateFilter = new IntentFilter("com.zalnetia.weile.UpdateFriendorBlackList");
        registerReceiver(updateReceiver, updateFilter);
        // Runs once after the adapter is set so that the empty text matches the initial list, e.g.
        // zero entries shows it.
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Visibility follows the adapter count: 0 rows shows the empty text, and 1 or more hides
        // it.
        if (adapter.getCount() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.setContentView(R.layout.activity_friends_black_list);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a receiver that was never created, and the catch means an
        // unregister failure only prints a stack trace instead of stopping onDestroy before
        // super.onDestroy.
        try {
            if (updateReceiver != null) {
                unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The refresh indicator is stopped for every message, including ones without list
            // data, so a reload that brings nothing still ends the pull animation.
            listView.onRefreshComplete();
            if (msg.what == refreshWhat) {
                // A null obj leaves the current rows untouched; otherwise obj is cast unchecked to
                // a friend list and replaces the contents, e.g. 3 current entries and a 5-entry
                // reply give 5 rows.
                if (msg.obj != null) {
                    friendList.clear();
                    friendList.addAll((List<IM_Friend>) msg.obj);
                    adapter.notifyDataSetChanged();
                }
            }
            // Called even when no data arrived, so the empty text tracks whatever the adapter now
            // holds.
            updateEmptyView();
            super.handleMessage(msg);
        }
    };

    /**
     * Refills from the UserInfoManager list instead of the network each time the update broadcast
     * arrives; registered without a handler, it runs on the main thread, as the handler does, so
     * both touch friendList from the same thread.
     */
    public class MyFriendListUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            friendList.clear();
            friendList.addAll(UserInfoManager.getUserInfo().getBlackFriendList());
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }
}
