/*
 * Shows the friend circle entry screen, with links to friend trends and nearby people and two
 * badges for pending friend requests and unread chats. onCreate registers one receiver per badge
 * under its own broadcast action, and onDestroy unregisters both, so these two steps must stay
 * paired. The receivers write straight into the package-visible text views, which is why those
 * fields are not private. Each onResume asks the server for friend circle data through a
 * FriendCircleDataCallback that holds this activity.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.JsonBuilder;

import org.json.JSONException;

public class FriendCircleFind extends BaseActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    private ImageButton backButton;
    /**
     * 好友动态布局
     */
    private RelativeLayout friendTrendsLayout;
    /**
     * 附近的人
     */
    private RelativeLayout nearbyPeopleLayout;

    private FriendCircleFind$MyReceiver friendPromptReceiver;

    private FriendCircleFind$MsgReceiver msgReceiver;

    /**
     * Package-visible so that FriendCircleFind$MyReceiver can write the friend request count here.
     */
    TextView friendPromptText;

    /**
     * Package-visible so that FriendCircleFind$MsgReceiver can write the unread chat count here.
     */
    TextView noReadMsgText;

    TextView friendUpdateTipMsgText;

    /**
     * Built around this activity, so messages such as TIP_SEEN from onClick act on this screen.
     */
    Handler handler = new FriendCircleFindHandler(this);

    Context activityContext;

    /**
     * onClick sends TIP_SEEN only while this is non-null, and this class never assigns it.
     */
    String currentUserId;

    /**
     * 获取数据
     */
    private void requestFriendCircleData() {
        // A JSONException from building or sending the request is only printed, and the screen
        // gets no new data for this resume.
        try {
            HttpClient.request(ApiUrls.friendCircleUrl(), JsonBuilder.friendCircleParams(),
                    new FriendCircleDataCallback(FriendCircleFind.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public void onClick(View v) {

        // One intent is shared by the two navigation cases, and the back case leaves it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.frtrends_layout:
                if (currentUserId != null) {
                    handler.sendEmptyMessage(FriendCircleFindHandler.TIP_SEEN);
                }
                intent.setClass(FriendCircleFind.this, FriendCircle_Find_Trend.class);
                startActivity(intent);
                break;
            case R.id.near_people_layout:
                intent.setClass(FriendCircleFind.this, FriendCircle_Find_NearbyPeople.class);
                startActivity(intent);
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * The receivers are registered before the badge views are found. This works because onReceive
     * runs on the main thread, which cannot happen until onCreate has returned and the views
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friendcircle_find_activity);
        activityContext = this;

        // 注册广播接收者，接收好友申请的通知信息
        friendPromptReceiver = new FriendCircleFind$MyReceiver(this);
        // 监听消息
        msgReceiver = new FriendCircleFind$MsgReceiver(this);
        // 创建过滤器
        IntentFilter friendPromptFilter = new IntentFilter("com.zalnetia.weile.UpdateFriendRequsetPrompt");
        // These action strings must match the ones the senders broadcast, or the badges never
        // update.
        IntentFilter msgFilter = new IntentFilter("com.zalnetia.weile.UpdateNoReadChatMsgNum");
        // 动态注册广播接收者
        registerReceiver(friendPromptReceiver, friendPromptFilter);
        registerReceiver(msgReceiver, msgFilter);

        friendTrendsLayout = (RelativeLayout) findViewById(R.id.frtrends_layout);
        nearbyPeopleLayout = (RelativeLayout) findViewById(R.id.near_people_layout);
        friendPromptText = (TextView) findViewById(R.id.friend_request_prompt_text);
        noReadMsgText = (TextView) findViewById(R.id.news_noReadMsg_num);
        friendUpdateTipMsgText = (TextView) findViewById(R.id.friend_update_tip_msg_text);

        backButton = (ImageButton) findViewById(R.id.back_btn);
        friendTrendsLayout.setOnClickListener(this);
        nearbyPeopleLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        // Unregistering both receivers balances the registration in onCreate. Without it the
        // destroyed activity would stay referenced by the system.
        unregisterReceiver(friendPromptReceiver);
        unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with StatService.onResume in onResume so the statistics service can measure time
        // spent on the page.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        // The request runs on every resume, including the first one after onCreate, so coming back
        // from the trends or nearby screens reloads the data.
        requestFriendCircleData();
        super.onResume();
        StatService.onResume(this);
    }
}
