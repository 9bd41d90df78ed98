/*
 * Sends one greeting text to another user through the RongIM client, then records it locally and
 * closes. onCreate reads the target user from the "user_entity" parcelable extra, and the send
 * button hands non-empty input to sendGreeting, which stops with a warning toast unless the
 * network is available and the IM connection is up. On success the callback saves the message to
 * the chat history and message list stores, broadcasts "com.zalnetia.weile.UpdateMessageList" and
 * posts to messageHandler, which hides the keyboard, closes the loading dialog and finishes. On
 * failure the dialog is closed and a toast is shown.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.IM_ChatItem;
import com.zalnetia.weile.entity.IM_Message;
import com.zalnetia.weile.entity.IM_MessageListItem;
import com.zalnetia.weile.entity.UserInformationEntity;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.im.TextMessageBuilder;
import com.zalnetia.weile.im.storage.ChatHistoryDao;
import com.zalnetia.weile.im.storage.MessageListDb;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.TipsToast;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GreetActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private EditText messageInput;
    private Button sendButton;

    /**
     * Set once in onCreate; every send reads its member id, so it has to be present in the intent.
     */
    private UserInformationEntity targetUser;


    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        sendButton = (Button) findViewById(R.id.btn_send);
        messageInput = (EditText) findViewById(R.id.et_msg);

        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    /**
     * 向对方发送打招呼消息
     */
    private void sendGreeting(String message){
        if (!TelephoneUtil.isNetworkAvailable(WeiLeApplication.appContext) ||
                !IMConnectionManager.isConnected()) {
            // The loading dialog is not yet shown on this path, so returning here leaves nothing
            // to dismiss.
            TipsToast tipsToast = TipsToast.makeText(ctx,R.string.no_network_text3 , Toast.LENGTH_SHORT);
            tipsToast.show();
            tipsToast.setIcon(R.drawable.tips_warning);

            return;
        }
        final RongIMClient imClient = IMConnectionManager.getInstance().getRongClient();

        // The sender is the logged-in member and the receiver the target; this object's JSON later
        // feeds both local stores.
        final IM_Message imMessage = new IM_Message();
        String currentTime = "" + DateUtil.getCurrentDate();
        imMessage.setTime(currentTime);
        imMessage.setSourceFromId(UserInfoManager.getUserInfo().memberId);
        imMessage.setSourceToId(targetUser.getMemberId());
        imMessage.setCode("10110101");
        imMessage.setMessageType("1");
        imMessage.setMsg(message);

        // The push text is the sender's user name, a colon and the message, e.g. "Ann:hi"; the
        // extra string is "code:" followed by the code set above.
        TextMessage content = TextMessageBuilder.buildTextMessage(imMessage,targetUser.getMemberId() );
        String pushContent = UserInfoManager.getUserInfo().user_name + ":" + message;
        // Opened before the asynchronous send; messageHandler closes it after the local saves, or
        // onError closes it.
        showLoadDialog("正在发送");
        imClient.sendMessage(Conversation.ConversationType.PRIVATE, targetUser.getMemberId(),
                content, pushContent, "code:" + imMessage.getCode(), new RongIMClient.SendMessageCallback() {
                    public void handleSent(Integer message) {
                        LogUitl.SystemOut("发送打招呼消息成功");

                        // Only a non-empty JSON string is parsed; one JSONObject is first saved as
                        // chat history and then changed and reused for the message list.
                        String messageText = imMessage.getJson();
                        //保存到聊天数据库
                        if (!TextUtils.isEmpty(messageText)) {
                            JSONObject data = null;
                            try {
                                data = new JSONObject(messageText);
                                boolean iSaved = ChatHistoryDao.saveChatItem(new IM_ChatItem(data),targetUser.getMemberId());
                                LogUitl.SystemOut("保存到聊天数据库 " + (iSaved ? "成功" : "失败"));

                                //修改消息内的内容数据
                                data.put("sourceFromId", targetUser.getMemberId());
                                // For a non-friend, the target's nickname, gender and middle icon
                                // URL go into body.content under the request* keys; if body or
                                // content is missing, getJSONObject throws, the catch below runs
                                // and the list entry, broadcast and handler message are skipped.
                                if(!UserInfoManager.judegeUserIsFriend(targetUser.getMemberId())){
                                    JSONObject bodyObj = data.getJSONObject("body");
                                    JSONObject contentObj = bodyObj.getJSONObject("content");
                                    contentObj.put("requestMemberName",targetUser.getNickName());
                                    contentObj.put("requestMemberGender",targetUser.getSex());
                                    contentObj.put("requestMemberImgUrl",targetUser.getMiddleIconUrl());
                                }
                                //保存到消息列表数据库
                                IM_MessageListItem listItem = new IM_MessageListItem(data, 0, 1);
                                boolean isSaved = MessageListDb.addCount(listItem, 0);
                                LogUitl.SystemOut("保存到消息列表数据库 " + (isSaved ? "成功" : "失败"));

                                //发送列表更新广播
                                sendBroadcast(new Intent("com.zalnetia.weile.UpdateMessageList"));


                                // The send callback can run off the main thread; this Handler was
                                // created with the activity on the main thread, so the keyboard,
                                // dialog and finish run there. handleMessage does not read the
                                // message code.
                                messageHandler.sendEmptyMessage(1111);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onSuccess(Integer message) {
                        handleSent(message);
                    }
                    // Closes the loading dialog and says so; the screen stays open.
                    @Override
                    public void onError(Integer code,
                                        final io.rong.imlib.RongIMClient.ErrorCode error) {
                        LogUitl.SystemOut("发送打招呼消息失败");
                        // The error callback can run off the main thread, so dialog and toast work
                        // is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadDialog();
                                MyToast.showToast(ctx, "发送失败");
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_send:
                // The text is not trimmed, so input of only spaces counts as non-empty and is
                // sent.
                if(!TextUtils.isEmpty(messageInput.getText().toString())){
                    sendGreeting(messageInput.getText().toString());
                }else{
                    MyToast.showToast(ctx,"请输入你要打招呼的信息");
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greet);

        Intent intent = getIntent();
        targetUser = intent.getParcelableExtra("user_entity");


        initViews();
    }


    /**
     * Handles every message the same way; after finish the activity closes.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            TelephoneUtil.hiddenSoftInputForm(ctx);
            dismissLoadDialog();
            finish();
            super.handleMessage(msg);
        }
    };



}
