/*
 * Shows the profile of the user passed in the "user" extra and sends that user a friend request
 * with an optional verification note. onCreate sets the layout before initViews, so findViewById
 * can find the views that initViews then reads the extra into. The send button checks the note
 * length, then sendFriendRequest shows a progress dialog and hands the request to IMRequestHelper
 * together with the handler. The message code the handler receives decides whether the screen
 * closes or stays open with an error toast.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.IMFindUserInfo;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ImageLoaderHelper.DisplayStyle;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserInfoManager;

/**
 * 发起好友添加请求界面
 * 
 */
public class FriendCircle_MyFriend_AddFriendRequest extends BaseActivity implements OnClickListener {

    /**
     * Read from the intent in initViews and used afterwards for the header, the request target and
     * the avatar click; it is not reloaded later.
     */
    private IMFindUserInfo userInfo;

    private ImageButton backButton;
    private ImageView   avatarView;
    private ImageView   sexView;
    private TextView    usernameView;
    private TextView    ageView;
    private EditText    requestEditText;
    private Button      sendButton;

    /**
     * 初始化view
     */
    private void initViews() {
        userInfo = (IMFindUserInfo) getIntent().getSerializableExtra("user");
        backButton = (ImageButton) this.findViewById(R.id.back_button);
        avatarView = (ImageView) this.findViewById(R.id.iv_avatar);
        sexView = (ImageView) this.findViewById(R.id.iv_sex);
        usernameView = (TextView) this.findViewById(R.id.tv_username);
        ageView = (TextView) this.findViewById(R.id.tv_age);
        requestEditText = (EditText) this.findViewById(R.id.et_requestText);
        sendButton = (Button) this.findViewById(R.id.bottom_button);
        // Gender 1 picks the female icon and placeholder; every other value, including 0 or an
        // unknown number, falls to the male branch.
        if (userInfo.getMemberGender() == 1) {
            sexView.setImageResource(R.drawable.icon_female);
            ImageLoaderHelper.displayStyledImage(userInfo.getMemberHeadImgUrl(), avatarView,
                    R.drawable.default_female, DisplayStyle.CircleBitmap);
        } else {
            sexView.setImageResource(R.drawable.icon_male);
            ImageLoaderHelper.displayStyledImage(userInfo.getMemberHeadImgUrl(), avatarView,
                    R.drawable.default_male, DisplayStyle.CircleBitmap);
        }

        usernameView.setText(userInfo.getMemberNickname());
        // The birthday is parsed with the yyyy-MM-dd pattern, and concatenating with an empty
        // string turns the returned age into text, e.g. an age of 25 shows as "25".
        ageView.setText("" + DateUtil.getAge(userInfo.getBirthday(), "yyyy-MM-dd"));
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    /**
     * 发送好友添加请求
     */
    private void sendFriendRequest() {
        DialogUitl.showDialog("正在发送验证消息", this);
        // The sender is the logged-in member from UserInfoManager and the receiver is the shown
        // user; the note is sent exactly as typed, without trimming.
        IMRequestHelper.sendFriendRequest(UserInfoManager.getUserInfo().memberId, userInfo.getMemberId(),
                null, requestEditText.getText().toString(), handler);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Code 305 is the success path: dismiss the dialog, toast that the request was
                // sent, and close this screen.
                case 305:
                    DialogUitl.dismissDialog();
                    MyToast.showToast(FriendCircle_MyFriend_AddFriendRequest.this, "已发送添加请求");
                    finish();
                    break;
                // Code 306 keeps the screen open so the note can be edited and sent again; msg.obj
                // is cast to String and shown as the toast text.
                case 306:
                    DialogUitl.dismissDialog();
                    String result = (String) msg.obj;
                    MyToast.showToast(FriendCircle_MyFriend_AddFriendRequest.this, result);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.addfriendrequest);
        initViews();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.iv_avatar:
                Intent intent = new Intent(ctx, FriendCircle_FriendDetail.class);
                intent.putExtra("memberId", userInfo.getMemberId());
                startActivity(intent);
                break;
            case R.id.bottom_button:
                // The limit counts the chars of the raw text: a 20-char note is sent, while a
                // 21-char note only shows the toast and nothing is sent.
                if (requestEditText.getText().toString().length() > 20) {
                    MyToast.showToast(this, "验证信息不能超过20个字");
                } else {
                    sendFriendRequest();
                }
                break;
        }
    }

}
