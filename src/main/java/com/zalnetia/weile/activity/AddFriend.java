/*
 * Shows the user's friend requests in a list, with a text input and several buttons wired to
 * listener objects that receive this activity. onCreate resets the prompt counter, cancels the
 * chat notification, registers a broadcast receiver and fills the adapter from UserInfoManager.
 * The list is reloaded, sorted by time and pushed to the adapter when the update broadcast arrives
 * or when a child activity returns result code 2. sendFriendRequest posts a JSON request through
 * HttpClient, and every resume starts IMConnectService.
 */
package com.zalnetia.weile.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.FriendRequestAdapter;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.JsonBuilder;
import com.zalnetia.weile.entity.FriendRequestEntity;
import com.zalnetia.weile.service.ChatNotifier;
import com.zalnetia.weile.service.IMConnectService;
import com.zalnetia.weile.utils.CollectionManager;
import com.zalnetia.weile.utils.CollectionManager.CollectionType;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.ArrayList;

import org.json.JSONException;

public class AddFriend extends BaseActivity {

    private Button submitButton;
    private ImageButton backButton;
    ImageButton clearButton;
    private ImageButton addButton;
    private Context context;
    private ListView friendListView;
    ArrayList<FriendRequestEntity> friendRequests;
    FriendRequestAdapter adapter;
    EditText searchInput;
    public MyReceiver receiver;
    Handler handler = new ActivityHandler(this);
    String pendingInput;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_friend);
        context = AddFriend.this;
        // Opening this screen zeroes the friend prompt count and cancels the notification that
        // uses the shared chat ID.
        UserInfoManager.getUserInfo().friendPromptNum = 0;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(ChatNotifier.NOTIFICATION_ID);
        receiver = new MyReceiver();

        IntentFilter intentFilter = new IntentFilter("com.zalnetia.weile.UpdateFriendRequsetList");
        // Registered here and unregistered in onDestroy. The two must stay paired, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(receiver, intentFilter);
        searchInput = (EditText) findViewById(R.id.addfriend_searchInput);
        submitButton = (Button) findViewById(R.id.addfriend_submitBtn);
        clearButton = (ImageButton) findViewById(R.id.addfriend_clearBtn);
        clearButton.setOnClickListener(new ClearClickListener(this));
        clearButton.setVisibility(View.GONE);
        searchInput.addTextChangedListener(new SearchTextWatcher2(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new BackClickListener(this));
        addButton = (ImageButton) findViewById(R.id.addfriend_addBtn);
        addButton.setOnClickListener(new AddClickListener(this));
        // Runs on the stored request map before the list is read, so the adapter starts from the
        // list as that call leaves it.
        CollectionManager.collectinMap(UserInfoManager.getUserInfo().friendRequestList_map,
            CollectionType.FriendRequest);
        friendRequests = UserInfoManager.getUserInfo().getFriendRequestList();
        friendListView = (ListView) findViewById(R.id.addFriend_requestListView);
        adapter = new FriendRequestAdapter(AddFriend.this, friendRequests);
        friendListView.setAdapter(adapter);
    }

    @Override protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override protected void onResume() {
        Intent intent = new Intent(this, IMConnectService.class);
        // Called on every resume. Android keeps one instance of a started service and delivers
        // each new start request to it.
        context.startService(intent);
        super.onResume();
    }

    final void hideKeyboard() {
        // Focus and window token are checked first because with no focused view there is no window
        // to hide the keyboard from. HIDE_NOT_ALWAYS keeps a keyboard that was shown with
        // SHOW_FORCED.
        if (AddFriend.this.getCurrentFocus() != null
            && AddFriend.this.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(AddFriend.this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is what AddFriendHint sets after a send attempt. The list is read again and
        // sorted before the adapter sees it; any other code changes nothing.
        if (resultCode == 2) {
            friendRequests = UserInfoManager.getUserInfo().getFriendRequestList();
            CollectionManager.sortFriendRequestsByTime(friendRequests);
            adapter.updateRequestList(friendRequests);
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final void sendFriendRequest(String userDomain) {
        try {
            // The response goes to SendRequestCallback. If building the JSON body fails, the stack
            // trace is printed and no request goes out.
            HttpClient.request(ApiUrls.getFriendRequestUrl(),
                JsonBuilder.buildFriendRequest(userDomain), new SendRequestCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到好友请求列表更新广播时刷新列表
     */
    public class MyReceiver extends BroadcastReceiver {

        /**
         * An inner class, so it can reach the adapter. Registered without a handler, it runs on
         * the main thread, where changing the adapter is allowed. It follows the same steps as the
         * result-code-2 path.
         */
        @Override public void onReceive(Context arg0, Intent arg1) {
            friendRequests = UserInfoManager.getUserInfo().getFriendRequestList();
            CollectionManager.sortFriendRequestsByTime(friendRequests);
            adapter.updateRequestList(friendRequests);
            adapter.notifyDataSetChanged();
        }
    }
}
