/*
 * Lets the signed-in member accept or reject an incoming friend request and writes the outcome
 * back into the stored message list. onCreate binds the views in initViews before loadRequestData
 * fills them from the intent extras "msg", "data", "sid" and "sourceFromId". Either bottom button
 * shows a loading dialog, records the chosen result in responseType and sends the reply for
 * sessionId through IMRequestHelper. The handler then reads responseType to patch the message
 * item's code, type and JSON content, saves it via MessageListDb, broadcasts a message-list update
 * and closes; on failure it only toasts.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.IMRequestUserInfo;
import com.zalnetia.weile.entity.IM_MessageListItem;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.im.storage.MessageListDb;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ImageLoaderHelper.DisplayStyle;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.BottomButtonView;
import com.zalnetia.weile.view.BottomButtonView.BottomButtonType;
import com.zalnetia.weile.view.BottomButtonView.onButtonClickListener;
import com.zalnetia.weile.view.WeileLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友添加请求应答界面
 * 
 */
public class FriendCircle_MyFriend_AddFriendResponse extends BaseActivity implements OnClickListener {
    /**
     * The message-list entry this request came from; the handler rewrites it after a successful
     * reply and then saves it.
     */
    private IM_MessageListItem messageItem;
    /**
     * Built from the JSON in the "data" extra; it feeds the header views and supplies the member
     * id used by the avatar click.
     */
    private IMRequestUserInfo  requestUserInfo;
    private String             sessionId;
    private String             sourceFromId;
    /**
     * Shared between the button callbacks and the handler: it is assigned just before
     * replyFriendRequest is called and read back when the reply's result message arrives.
     */
    private int                responseType;
    /**
     * Result codes sent in the reply and stored as "result" in the message content: 0 for accept,
     * 2 for reject.
     */
    private final int          acceptResult = 0;
    private final int          rejectResult = 2;

    private ImageButton        backButton;
    private ImageView          avatarView;
    private ImageView          sexView;
    private TextView           usernameView;
    private TextView           requestTextView;
    private BottomButtonView   bottomButton;
    private WeileLoadingDialog loadingDialog;

    /**
     * 初始化view
     */
    private void initViews() {
        backButton = (ImageButton) this.findViewById(R.id.back_button);
        avatarView = (ImageView) this.findViewById(R.id.iv_avatar);
        sexView = (ImageView) this.findViewById(R.id.iv_sex);
        usernameView = (TextView) this.findViewById(R.id.tv_username);
        requestTextView = (TextView) this.findViewById(R.id.tv_requestText);
        bottomButton = (BottomButtonView) this.findViewById(R.id.bottom_button);
        // The Request type sets up the bottom view whose left and right clicks arrive in the
        // listener below.
        bottomButton.setButtonType(BottomButtonType.Request);
        bottomButton.setOnButtonCilckListener(new onButtonClickListener() {

            @Override
            public void onRightButtonCilck(BottomButtonType buttonType) {
                // A new dialog is created on each click and kept in loadingDialog, so the handler
                // dismisses the one currently shown.
                loadingDialog = new WeileLoadingDialog(FriendCircle_MyFriend_AddFriendResponse.this, "正在发送应答消息");
                loadingDialog.show();
                // The right button ("拒绝") rejects. responseType is kept so that the handler knows
                // which result to write back after a successful reply.
                responseType = rejectResult;
                IMRequestHelper.replyFriendRequest(sessionId, UserInfoManager.getUserInfo().memberId,
                        responseType, null, "", handler);
            }

            @Override
            public void onLeftButtonCilck(BottomButtonType buttonType) {
                loadingDialog = new WeileLoadingDialog(FriendCircle_MyFriend_AddFriendResponse.this, "正在发送应答消息");
                loadingDialog.show();
                // The left button ("同意") accepts. The call matches rejecting except for the result
                // code and null instead of "" as the last argument.
                responseType = acceptResult;
                IMRequestHelper.replyFriendRequest(sessionId, UserInfoManager.getUserInfo().memberId,
                        responseType, null, null, handler);
            }
        });
        backButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    /**
     * 获取数据
     */
    private void loadRequestData() {
        messageItem = (IM_MessageListItem) getIntent().getSerializableExtra("msg");
        String requestData = getIntent().getStringExtra("data");
        sessionId = getIntent().getStringExtra("sid");
        sourceFromId = getIntent().getStringExtra("sourceFromId");
        try {
            if (!TextUtils.isEmpty(requestData)) {
                requestUserInfo = new IMRequestUserInfo(new JSONObject(requestData));
            }
            // Gender 0 uses the male placeholder and icon, and any other value uses the female
            // ones; the request screen instead tests for 1.
            ImageLoaderHelper.displayStyledImage(requestUserInfo.getRequestMemberImgUrl(), avatarView,
                    requestUserInfo.getRequestMemberGender() == 0 ? R.drawable.default_male
                            : R.drawable.default_female, DisplayStyle.CircleBitmap);
            usernameView.setText(requestUserInfo.getRequestMemberName());
            sexView.setImageResource(requestUserInfo.getRequestMemberGender() == 0 ? R.drawable.icon_male
                    : R.drawable.icon_female);
            // An empty or missing note falls back to a fixed "additional info: none" label.
            if (!TextUtils.isEmpty(requestUserInfo.getMsg())) {

                requestTextView.setText(requestUserInfo.getMsg());
            } else {
                requestTextView.setText("附加信息：无");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Code 503 is the success path. Both branches give the item the same code and
                // message type and differ only in the result written into its content, e.g. a
                // reject turns content {"a":1} into {"a":1,"result":2}.
                case 503:
                    if (responseType == acceptResult) {
                        messageItem.setCode("10000006");
                        messageItem.setMessageType(Integer.parseInt("1"));
                        try {
                            // The content is parsed, updated and written back as a new string; if
                            // it is not valid JSON, the stack trace is printed and the old content
                            // is kept, yet the item is still saved below.
                            JSONObject content = new JSONObject(messageItem.getContent());
                            content.put("result", acceptResult);
                            messageItem.setContent(content.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (responseType == rejectResult) {
                        messageItem.setCode("10000006");
                        messageItem.setMessageType(Integer.parseInt("1"));
                        try {
                            JSONObject content = new JSONObject(messageItem.getContent());
                            content.put("result", rejectResult);
                            messageItem.setContent(content.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The item is saved with 0 as the second argument, and then the
                    // "UpdateMessageList" broadcast lets any receiver registered for that action
                    // react before this screen closes.
                    MessageListDb.addCount(messageItem, 0);
                    sendBroadcast(new Intent("com.zalnetia.weile.UpdateMessageList"));
                    loadingDialog.dismiss();
                    finish();
                    break;
                // Code 504 keeps the screen open so the member can try again; msg.obj is cast to
                // String for the toast.
                case 504:
                    loadingDialog.dismiss();
                    String toastText = (String) msg.obj;
                    MyToast.showToast(FriendCircle_MyFriend_AddFriendResponse.this, toastText);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.addfriendresponse);
        initViews();
        loadRequestData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.iv_avatar:
                Intent intent = new Intent(ctx, FriendCircle_FriendDetail.class);
                // The profile is opened with the requester's member id taken from the parsed
                // request data, not from the message item.
                intent.putExtra("memberId", requestUserInfo.getRequestMemberId());
                startActivity(intent);
                break;
        }
    }

}
