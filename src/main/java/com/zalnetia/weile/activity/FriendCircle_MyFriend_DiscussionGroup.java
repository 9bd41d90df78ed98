/*
 * Lists the user's discussion groups in a pull-to-refresh list. The list starts from the cached
 * user info in UserInfoManager and is refreshed from the server through IMRequestHelper. A pull
 * gesture runs loadDiscussionList, whose Handler replaces the contents of the list that the
 * adapter shares. A broadcast receiver for "com.zalnetia.weile.UpdateDiscussionList" either starts
 * a server refresh (type 601) or reloads from the cache (type 602). It is registered only after
 * initViews, because it touches the list view and the backing list, and it is unregistered in
 * onDestroy.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.DiscussionGroupAdapter;
import com.zalnetia.weile.entity.IM_DiscussionItem;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

public class FriendCircle_MyFriend_DiscussionGroup extends BaseActivity{
    private ImageButton backButton;
    private PullToRefreshListView discussionListView;
    private List<IM_DiscussionItem> discussionList;
    private DiscussionGroupAdapter discussionAdapter;
    private View headerView;

    private BroadcastReceiver updateReceiver;

    private void loadDiscussionList(){
        // The Handler is created on the UI thread, from the refresh listener, so its replies run
        // there and may touch the views directly.
        IMRequestHelper.getDiscussionList(UserInfoManager.getUserInfo().memberId,1, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // This runs before the switch, so the pull indicator stops on every reply code,
                // success or failure.
                discussionListView.onRefreshComplete();

                switch (msg.what){
                    case 901:
                        // Code 901 is success. A null payload leaves the current rows untouched.
                        if(msg.obj != null){
                            List<IM_DiscussionItem> list = (List<IM_DiscussionItem>) msg.obj;
                            // The contents are replaced in place rather than appended, so repeated
                            // pulls don't duplicate rows. The instance must stay the same because
                            // the adapter holds it.
                            discussionList.clear();
                            discussionList.addAll(list);
                            discussionAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 902:
                        // Code 902 is a failure; the list keeps its previous rows.
                        MyToast.showToast(ctx, "获取讨论组列表失败");
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    private void initViews(){
        // A new ArrayList is seeded from the cache so rows show before any network reply. Later
        // clears empty only this copy, not the cached list.
        discussionList = new ArrayList<IM_DiscussionItem>();
        discussionList.addAll(UserInfoManager.getUserInfo().getDiscussionList());
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        discussionListView = (PullToRefreshListView) findViewById(R.id.discussiongroup_list);
        discussionAdapter = new DiscussionGroupAdapter(this, discussionList);
        headerView = View.inflate(this, R.layout.discussiongroup_head, null);
        LinearLayout creatGroupLayout = (LinearLayout) headerView.findViewById(R.id.creatgroup_layout);
        // The header is added before setAdapter is called, because older Android ListViews accept
        // headers only before an adapter is set.
        discussionListView.getRefreshableView().addHeaderView(headerView);
        creatGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsManager.setEvent(EventName.FriendCircle_MyFriend_CreateDiscussion);
                Intent intent = new Intent(ctx, FriendCircle_SelectMember.class);
                startActivity(intent);
            }
        });
        discussionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                loadDiscussionList();
            }
        });
        discussionListView.setAdapter(discussionAdapter);
    }

    private void registerUpdateReceiver(){
        IntentFilter filter = new IntentFilter("com.zalnetia.weile.UpdateDiscussionList");
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a "type" extra defaults to 601, so it triggers a network
                // refresh.
                int type = intent.getIntExtra("type", 601);
                if(type == 601){
                    // Puts the view into its refreshing state without scrolling. That fires the
                    // OnRefreshListener, which runs loadDiscussionList.
                    discussionListView.setRefreshing(false);             // 刷新列表
                }else if(type == 602){
                    // Type 602 reloads from the cached user info with no request. The info screen
                    // sends this after quitting a group.
                    discussionList.clear();                            // 刷新UI
                    discussionList.addAll(UserInfoManager.getUserInfo().getDiscussionList());
                    discussionAdapter.notifyDataSetChanged();
                }
            }
        };
        registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussiongroup);
        initViews();
        registerUpdateReceiver();
    }

    @Override
    protected void onDestroy() {
        // Any exception from unregistering is caught, so super.onDestroy is still reached.
        try{
            if(updateReceiver != null)
                unregisterReceiver(updateReceiver);
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
