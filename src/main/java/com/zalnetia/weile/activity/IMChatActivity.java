/*
 * Runs a one-to-one chat screen with the user whose id arrives in the launching intent. It loads
 * locally stored history a page at a time into a pull-to-refresh list, and appends new incoming
 * messages that arrive by broadcast. Text, expression, image, voice and location messages all go
 * through buildAndSend and sendMessageToRong to the Rong IM client; its success callback stores
 * the message, updates the message list, and posts to messageHandler, which appends the item on
 * the main thread. chatItems is shared by the adapter, the handler, the receiver and
 * HistoryLoadTask, and chatAdapter stays null until refreshChatView runs. onResume and onPause set
 * and clear global markers for the current chat user.
 */
package com.zalnetia.weile.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ChatMsgAdapter;
import com.zalnetia.weile.adapter.ChatUtilsAdapter;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.entity.IMUserInfo;
import com.zalnetia.weile.entity.IM_ChatItem;
import com.zalnetia.weile.entity.IM_Message;
import com.zalnetia.weile.entity.IM_MessageListItem;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.im.TextMessageBuilder;
import com.zalnetia.weile.im.storage.ChatHistoryDao;
import com.zalnetia.weile.im.storage.MessageListDb;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.BitmapUtil;
import com.zalnetia.weile.utils.ChatVoiceUtil;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.FileUtils;
import com.zalnetia.weile.utils.ImageUploadUtil;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.ExpressionView;
import com.zalnetia.weile.view.photoview.AlbumHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 */
public class IMChatActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{

    /**
     * Backing list for chatAdapter. refreshChatView replaces this reference and builds the adapter
     * from the new list. After that it is changed only from main-thread code: messageHandler,
     * MessageReceiver and HistoryLoadTask.onPostExecute.
     */
    private List<IM_ChatItem> chatItems = new ArrayList<IM_ChatItem>();
    /** 页面顶部 用户名(和备注名) */
    private TextView titleView;
    /** 消息发送按钮 */
    private ImageButton sendButton;
    /** 返回按钮 */
    private ImageButton backButton;
    //发送语音按钮
    private Button voiceButton;
/** 语音输入切换按钮 */
    private ImageButton voiceSwitchButton;
    /** 文字输入按钮 */
    private ImageButton keyboardSwitchButton;
    /** 语音输入 */
    private RelativeLayout voiceContainer;

    /**
     * Overlay shown while a voice clip is being recorded (onTouch ACTION_DOWN) and hidden again in
     * onRcordFinish.
     */
    private View voiceLayout;
    /** 文字输入区域 */
    private RelativeLayout sendContainer, faceContainer;
    /** 聊天记录列表 */
    private PullToRefreshListView chatListView;
    /** 主线程Handler*/
    private Handler mainHandler = new Handler();
    /** 页数 */
    private int pageIndex = 1;
    /** 一页显示条数*/
    private final int PAGE_SIZE = 10;
    /** 消息发送成功 */
    private final int MSG_SEND_OK = 501;
    //错误信息

    private final int MSG_NETWORK_ERROR = 504;
    /**
     * Posted by buildAndSend when canSendNow rejects a non-image message, so the handler can
     * re-enable the send button.
     */
    private final int MSG_SEND_TOO_FAST = 505;
    private final int MSG_REQUEST_FAILED = 502;
    /**
     * Posted from the upload thread when preparing or starting one image upload throws.
     */
    private final int MSG_IMAGE_FAILED = 503;

    /** 聊天工具布局 */
    private LinearLayout utilsLayout;

    /**
     * Time of the last successful send, set in the MSG_SEND_OK case. canSendNow measures its 2 *
     * 1000 throttle from this value. It starts at 0, so the first send is not throttled.
     */
    private long lastSendTime;

    /** 聊天对象id */
    private String userId;
    /**
     * Partner display data, first taken from intent extras or replaced by the loaded profile in
     * case 601. handleSendSuccess copies these values into the message-list entry.
     */
    private String userName;
    private String userHeadUrl;
    private int userSex;

    /** 输入框 */
    private EditText inputEditText;

    /** 底部表情布局*/
    private ExpressionView expressionView;

    /**聊天工具网格*/
    private GridView chatUtilsGrid;

    /** 聊天工具适配器 */
    private ChatUtilsAdapter chatUtilsAdapter;


    /**
     * 消息处理Handler
     * 消息发送结果、用户资料加载结果等
     */
    private Handler messageHandler = new Handler() {
        // Runs on the main thread, because the Handler is created while the activity is
        // constructed. Rong callbacks and the upload thread post results here instead of touching
        // views directly.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Records the send time for the throttle, clears the input, appends the stored
                // chat item carried in msg.obj, and scrolls to the last row.
                case MSG_SEND_OK:
                    dismissLoadDialog();
                    lastSendTime = DateUtil.getCurrentDate();
                    sendButton.setEnabled(true);
                    inputEditText.setText("");
                    IM_ChatItem newChatItem = (IM_ChatItem) msg.obj;
                    chatItems.add(newChatItem);
                    chatAdapter.notifyDataSetChanged();
                    chatListView.getRefreshableView().setSelection(chatListView.getRefreshableView().getCount() - 1);
                    break;
                case MSG_NETWORK_ERROR:
                    dismissLoadDialog();
                    MyToast.showToast(IMChatActivity.this,"网络异常");
                    sendButton.setEnabled(true);
                    break;
                case MSG_SEND_TOO_FAST:
                    dismissLoadDialog();
                    MyToast.showToast(IMChatActivity.this,"您发送的太快了,请稍后重试");
                    sendButton.setEnabled(true);
                    break;
                case MSG_IMAGE_FAILED:
                    dismissLoadDialog();
                    MyToast.showToast(IMChatActivity.this,"图片加载失败");
                    break;
                // msg.obj must be an IMUserInfo here. On this path initFromIntent skipped
                // refreshChatView, so the title, history and adapter are built now from the loaded
                // profile.
                case 601:
                    dismissLoadDialog();
                    userInfo = (IMUserInfo) msg.obj;
                    userName = userInfo.getNickname();
                    userSex = userInfo.getSex();
                    userHeadUrl = userInfo.getHeadUrl();
                    refreshChatView();
                    break;
                // On this path no adapter was ever built. Disabling pull-to-refresh keeps
                // HistoryLoadTask from reaching onHistoryLoaded while chatAdapter is still null.
                case 602:
                    dismissLoadDialog();
                    chatListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    MyToast.showToast(ctx, "加载用户资料失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends textMessage to userId as a private conversation, passing tips and a "code:"-prefixed
     * message code alongside it. Every outcome reaches messageHandler, except a success whose
     * message JSON is empty. msgCode and voicePath decide whether the stored copy keeps a local
     * file path.
     */
    private void sendMessageToRong(final IM_Message msg, TextMessage textMessage,
                                   final String msgCode, final String tips, final String voicePath) {

        // rongClient is null when IMConnectionManager had no client at initRongClient time. This
        // is reported as a network error so the send button is re-enabled.
        if (rongClient != null) {

            rongClient.sendMessage(Conversation.ConversationType.PRIVATE, userId, textMessage, tips, "code:"+ msg.getCode(), new RongIMClient.SendMessageCallback() {
                @Override
                public void onSuccess(Integer integer) {
                    handleSendSuccess(integer);
                }
                // Every Rong error code is reported the same way, as MSG_NETWORK_ERROR.
                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                    //未知错误
                    messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
                // Rebuilds the sent message as an IM_ChatItem from msg.getJson(). It saves the
                // item to chat history, builds a message-list entry, and broadcasts a list update
                // before posting MSG_SEND_OK. When getJson() is empty, nothing is posted to
                // messageHandler.
                private void handleSendSuccess(Integer integer) {
                    System.out.println("发送成功");
                    //开始保存到数据库
                    String json = msg.getJson();
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(json);
                            IM_ChatItem chatItem = new IM_ChatItem(jsonObject);

                            // For images ("3") and voice ("4") the sent "msg" holds encoded data,
                            // such as Base64 audio. The stored copy swaps it for the local file
                            // path, so history reads the file from disk.
                            if(!TextUtils.isEmpty(voicePath) && (msgCode.equals("3") || msgCode.equals("4"))){
                                /**保存本地文件路径*/
                                JSONObject contentObject = new JSONObject(chatItem.getContent());
                                 contentObject.put("msg",voicePath);
                                 chatItem.setContent(contentObject.toString());
                             }
                            boolean isSucess = ChatHistoryDao.insertMessage(chatItem, userId);

                            LogUitl.SystemOut("保存到聊天数据库 " + (isSucess ? "成功" : "失败"));
                            // Replaces the local sender id set in buildAndSend with the partner
                            // id, so the message-list entry is keyed to the chat partner.
                            jsonObject.put("sourceFromId", userId);
                            // The JSON must contain body.content. If it is missing, a
                            // JSONException is thrown, which lands in the catch below and is
                            // reported as a network error.
                            JSONObject contentJO = jsonObject.getJSONObject("body").getJSONObject("content");
                            // Fills in the partner's id, name, gender and avatar, so the
                            // message-list row can show who the conversation is with.
                            contentJO.put("requestMemberId", userId);
                            contentJO.put("requestMemberName", userName);
                            contentJO.put("requestMemberGender", userSex);
                            contentJO.put("requestMemberImgUrl", userHeadUrl);

                            // parseInt is safe for the callers shown, which always pass "1" to
                            // "5".
                            IM_MessageListItem item = new IM_MessageListItem(jsonObject, 0, Integer
                                    .parseInt(msgCode));
                            isSucess = MessageListDb.addCount(item, 0);
                            LogUitl.SystemOut("保存到消息列表数据库 " + (isSucess ? "成功" : "失败"));
                            // Tells any receiver of this action that the message list changed.
                            sendBroadcast(new Intent("com.zalnetia.weile.UpdateMessageList"));
                            // Posts the stored item (with the local path when one was
                            // substituted), so the screen and the database show the same content.
                            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SEND_OK, chatItem));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                        }
                    }
                }
            });
        } else {
            messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
        }
    }

    /**
     * 获取用户信息
     *
     * @param user_id
     */
    private void fetchUserInfo(String user_id) {

        // messageHandler is handed over so the profile result comes back to it; its 601 case
        // expects an IMUserInfo.
        IMRequestHelper.getUserInfo(user_id, messageHandler);
    }

    /** 发送文本消息*/
    private void sendText(String msg, String msgType) {
        // No local path is passed, so handleSendSuccess never rewrites the content of text or
        // expression messages.
        sendMessage(msg, msgType,null);
    }

    /**
     * 发送消息
     * @param msg 消息内容
     * @param msgType 消息类型 1文字2表情3图片4语音5位置
     * @param voicePath 语音或图片的本地地址
     */
    private void sendMessage(String msg, String msgType, String voicePath) {
        // No server image URL is involved; only the image path in uploadImages supplies one.
        buildAndSend(msg, null, msgType,voicePath);
    }

    /** 构建消息并发送*/
    private void buildAndSend(String msg,String imgUrl, String msgCode, String voicePath
    ) {
        // Builds the outgoing message: current time, local member as sender, partner as receiver,
        // type code and content.
        IM_Message message = new IM_Message();
        message.setTime(DateUtil.getCurrentDate() + "");
        message.setSourceFromId(UserInfoManager.getUserInfo().memberId);
        message.setSourceToId(userId);
        // The conversation code depends on whether userId is in the local friend data.
        if (UserInfoManager.judegeUserIsFriend(userId)) {
            message.setCode("10110103");
        } else {
            message.setCode("10110101");
        }
        message.setMessageType(msgCode);
        message.setMsg(msg);
        if (!TextUtils.isEmpty(imgUrl)) {
            message.setImgUrl(imgUrl);
        }
        // The IM_Message is wrapped into the Rong TextMessage that is actually sent; message
        // itself is still passed on for its JSON and code.
        TextMessage textMessage = TextMessageBuilder.buildTextMessage(message, userId);
        String tips = null;
        // Builds the preview text passed with the send: the sender name followed by the text, or a
        // bracketed label for the other types. tips stays null for any other type code.
        if (msgCode == "1") {
            tips = UserInfoManager.getUserInfo().user_name + ":" + msg;
        } else if (msgCode == "2") {
            tips = UserInfoManager.getUserInfo().user_name + ":" + "[表情]";
        } else if (msgCode == "3") {
            tips = UserInfoManager.getUserInfo().user_name + ":" + "[图片]";
        } else if (msgCode == "4") {
            tips = UserInfoManager.getUserInfo().user_name + ":" + "[语音]";
        } else if (msgCode == "5") {
            tips = UserInfoManager.getUserInfo().user_name + ":" + "[位置]";
        }
        // Checks the connection before the throttle. When disconnected, nothing is sent and the
        // network-error path re-enables the button.
        if (IMConnectionManager.isConnected()) {
            // Image messages skip canSendNow, so several uploaded images in one batch can be sent
            // back to back.
            if (msgCode == "3") {//图像
                sendMessageToRong(message, textMessage, msgCode, tips, voicePath);
            }
            else if (canSendNow()) {
                // Other types need more than two seconds since the last successful send. For
                // example, a text at 1500 ms after the previous success is refused with
                // MSG_SEND_TOO_FAST.
                sendMessageToRong(message, textMessage, msgCode, tips, voicePath);
            } else {
                messageHandler.sendEmptyMessage(MSG_SEND_TOO_FAST);
            }
        } else {
            messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
        }
    }

    /**
     * Registered for the UpdateChattingMsg action. An IM_ChatItem in the "message" extra is
     * appended only when it comes from the current partner and the adapter exists. A broadcast
     * without that extra empties the visible conversation.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            IM_ChatItem item = (IM_ChatItem) intent.getSerializableExtra("message");
            if (item != null) {
                if (item.getSourceFromId().equals(userId) && chatAdapter != null) {//跟聊天对象id相等
                    chatItems.add(item);
                    chatAdapter.notifyDataSetChanged();
                    chatListView.getRefreshableView().setSelection(chatListView.getRefreshableView().getCount() - 1);
                }
            }
            else {//清空消息
                // Clears chatItems in place; this also happens when chatAdapter is still null.
                chatItems.clear();
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private MessageReceiver messageReceiver;
    /**
     * Profile delivered by case 601, which is null when the intent already carried name and
     * avatar. The right button forwards it only when it is set.
     */
    private IMUserInfo userInfo;


    /**
     * Loads the page numbered pageIndex off the main thread and prepends it to the list on the
     * main thread.
     */
    public class HistoryLoadTask extends AsyncTask<Integer, Long, List<IM_ChatItem>> {

        protected List<IM_ChatItem> loadHistoryPage(Integer... arg0) {
            // Reads pageIndex when the task runs; the refresh listener increments it before
            // execute, so the first pull loads page 2.
            return ChatHistoryDao.loadHistory(userId, PAGE_SIZE, pageIndex);
        }

        /**
         * Expects a non-null list. It ends the refresh animation and inserts the older page above
         * the rows already shown.
         */
        protected void onHistoryLoaded(List<IM_ChatItem> items) {
            dismissLoadDialog();
            chatListView.onRefreshComplete();
            int len = items.size();
            // Inserting at index 0 keeps chronological order, with the older page placed above the
            // current rows.
            chatItems.addAll(0,items);
            chatAdapter.notifyDataSetChanged();
            // A short page means nothing older remains, so pulling is disabled. Both branches
            // select index len, the row that was at the top before the insert. For example, after
            // 10 rows are inserted, row 10 stays in view.
            if (items.size() < PAGE_SIZE) {
                chatListView.setMode(PullToRefreshBase.Mode.DISABLED);
                chatListView.getRefreshableView().setSelection(items.size());
            } else {
                chatListView.getRefreshableView().setSelection(len);
            }
        }

        @Override
        protected List<IM_ChatItem> doInBackground(Integer... integers) {
            // Runs on the AsyncTask background thread and only touches the database.
            return loadHistoryPage(integers);
        }

        @Override
        protected void onPostExecute(List<IM_ChatItem> im_chatItems) {
            // Runs on the main thread, so onHistoryLoaded may update views.
            onHistoryLoaded(im_chatItems);
        }
    }

    /**
     * 监听文编输入框文字变化，
     * 控制发送、语音图标
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text shows the send button in place of the voice switch; clearing the
            // input swaps them back.
            String tmpString = s.toString();
            if (tmpString != null && tmpString.length() > 0) {
                sendButton.setVisibility(View.VISIBLE);
                voiceSwitchButton.setVisibility(View.GONE);
            }else{
                sendButton.setVisibility(View.GONE);
                voiceSwitchButton.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swipe-back is enabled only while the first expression page is selected.
            setSwipeBackEnable(position == 0);
        }

    }

    /**
     * 初始化布局
     */
    private void initViews() {
        // Must run before initFromIntent, because refreshChatView uses titleView and chatListView
        // found here.
        voiceLayout=findViewById(R.id.voice_layout);

        titleView = (TextView) findViewById(R.id.to_username);

        sendContainer = (RelativeLayout) findViewById(R.id.ll_fasong);

        faceContainer = (RelativeLayout) findViewById(R.id.framelat);

        voiceContainer = (RelativeLayout) findViewById(R.id.ll_yuyin);

        chatListView = (PullToRefreshListView) findViewById(R.id.listview);

        locationProgress = (ProgressBar) findViewById(R.id.progressBar);

        sendButton = (ImageButton) findViewById(R.id.btn_send);

        backButton = (ImageButton) findViewById(R.id.btn_back);

        voiceButton = (Button) findViewById(R.id.btn_yuyin);

        voiceSwitchButton = (ImageButton) findViewById(R.id.chatting_voice_btn);

        keyboardSwitchButton = (ImageButton) findViewById(R.id.chatting_keyboard_btn);

        typeSwitchButton = (ImageButton) findViewById(R.id.chatting_type_btn);

        rightButton = (ImageButton) findViewById(R.id.right_btn);

        faceButton = (ImageButton) findViewById(R.id.chatting_face);

        inputEditText = (EditText) findViewById(R.id.et_sendmessage);

        expressionView = (ExpressionView) findViewById(R.id.expression_view);
        utilsLayout = (LinearLayout) findViewById(R.id.chat_util_layout);
        chatUtilsGrid = (GridView)findViewById(R.id.chat_utils);

        // Starting state: the expression and tools panels are hidden and the more-tools button is
        // visible.
        expressionView.setVisibility(View.GONE);
        utilsLayout.setVisibility(View.GONE);
        typeSwitchButton.setVisibility(View.VISIBLE);

        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        voiceSwitchButton.setOnClickListener(this);
        keyboardSwitchButton.setOnClickListener(this);
        typeSwitchButton.setOnClickListener(this);
        inputEditText.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        // Voice uses touch rather than click, so onTouch can start recording on press and stop it
        // on release.
        voiceButton.setOnTouchListener(this);

        chatUtilsAdapter = new ChatUtilsAdapter(this,this,utilsLayout,expressionView);
        chatUtilsGrid.setAdapter(chatUtilsAdapter);

        /** 语音功能回调 */
        voiceUtil = new ChatVoiceUtil(this);
        // A finished recording is Base64-encoded and sent as type "4", with the file path kept for
        // the stored copy.
        voiceUtil.setOnVoiceListener(new ChatVoiceUtil.onVoiceListener() {
            @Override
            public void onRcordFinish(String voicePath) {
                voiceLayout.setVisibility(View.GONE);
                // An empty path sends nothing and leaves no dialog open.
                if (!TextUtils.isEmpty(voicePath)) {
                    try {
                        showLoadDialog("正在发送语音");
                        sendMessage(ImageUtil.encodeBase64File(voicePath),"4",voicePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissLoadDialog();
                    }
                }

            }
        });

        inputEditText.addTextChangedListener(inputWatcher);

        expressionView.setOnItemClickListener(new ExpressionView.OnItemClickListener() {
            @Override
            public void itemClick(String ex, int index, int page, ExpressionView.ExpressionType expressionType) {
                // Default expressions are inserted into the text input. Any other expression type
                // closes the panel and is sent at once as type "2".
                if(expressionType == ExpressionView.ExpressionType.defaultExpression){
                    ExpressionUtil.setText2EditText(ctx, ex,index,inputEditText);
                }
                else {
                    expressionView.setVisibility(View.GONE);
                    //发送表情 类型2
                    sendText(ex, "2");
                }
            }
        });
        //设置事件监听
        expressionView.setOnPageChangeListener(new PageChangeListener());
        // Each pull loads the next older page of history.
        chatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                new HistoryLoadTask().execute();
            }
        });
    }

    /**
     * Reads the partner from the extras and takes one of three paths. An empty id only shows a
     * toast and leaves chatAdapter null. A missing name or avatar loads the profile first.
     * Otherwise the chat view is built immediately and an optional image is sent.
     */
    private void initFromIntent() {
        userId = getIntent().getStringExtra("user_id");
        // Global marker of the open chat; onResume sets it again and onPause and onDestroy clear
        // it.
        UserInfoManager.getUserInfo().current_chatUser = userId;
        userName = getIntent().getStringExtra("user_name");
        userHeadUrl = getIntent().getStringExtra("user_headurl");
        userSex = getIntent().getIntExtra("user_sex", 0);
        if (TextUtils.isEmpty(userId)) {
            MyToast.showToast(ctx, "用户id出错");
        } else if (TextUtils.isEmpty(userName)||TextUtils.isEmpty(userHeadUrl)) {
            showLoadDialog("正在加载...");
            fetchUserInfo(userId);
        }
        else {
            refreshChatView();
            // The "chatmsg" extra is treated as an image file path; it is checked only on the path
            // where all extras were present.
            if (getIntent().getStringExtra("chatmsg") != null ){
                sendImage(getIntent().getStringExtra("chatmsg"));
            }
        }
    }

    /**发送图片*/
    private void sendImage( String  path){
        // Wraps a single path so camera and intent images use the same upload loop as album picks.
        List<String> paths = new ArrayList<String>();
        paths.add(path);
        uploadImages(paths);

    }

    /** 图片上传功能 */
    private void uploadImages(final List<String> paths) {
        // For each path, on one background thread: compress into the cache, upload, and on success
        // replace the cached file with a 180x180 thumbnail. The thumbnail is sent as Base64
        // content, with the server URL as imgUrl and type "3". Uploads inside the loop start one
        // after another.
        showLoadDialog("正在发送图片..");
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        // Each image is written to the path CachePaths returns for this partner.
                        final String savePath = CachePaths.imageCachePath(userId);

                        ImageUtil.getImageData4String(paths.get(i), savePath, 0);
                        File file = new File(savePath);
                        final int index = i;
                        /*上传图片*/
                        ImageUploadUtil.uploadImage(ServiceUrl.getMobileUploadPhotoUrl(),
                                file,
                                "image" + i + ".png",
                                ApiRequestBuilder.buildSessionOnlyRequest(),
                                new ImageUploadUtil.UpLoadImageCallBackListener() {
                                    @Override
                                    public void uploadProgress(int totalSize, float multiple) {
                                    }
                                    @Override
                                    public void uploadResult(boolean result, String msg) {
                                        // On success the uploaded full file is deleted and the
                                        // thumbnail is saved at the same path, which becomes the
                                        // local path stored with the message.
                                        if (result) {
                                            try {
                                                Bitmap bitmap = ImageUtil.getThumbnailBitmap(savePath, 180, 180);
                                                File file1 = new File(savePath);
                                                if (file1.exists()) {
                                                    file1.delete();
                                                }
                                                /**保存到磁盘*/
                                                BitmapUtil.saveBitmap(bitmap, savePath, false);
                                                String bitmapStr = ImageUtil.bitmaptoString(bitmap, 1);
                                                // The bitmap is recycled only after it has been both
                                                // saved and encoded, since both steps read it.
                                                bitmap.recycle();
                                                // 图片url
                                                String imageUrl = new JSONObject(msg).getJSONObject("data").getString("filePath");
                                                LogUitl.SystemOut(imageUrl);
                                                // Runs from the upload callback. Image type "3"
                                                // skips the two-second throttle in buildAndSend.
                                                buildAndSend(bitmapStr,imageUrl,"3",savePath);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                                            }
                                        } else {
                                            // A failed upload is reported only for the last path.
                                            // For example, with three images a failure on index 1
                                            // is silent, while a failure on index 2 shows the
                                            // network error.
                                            if (index == paths.size() - 1) {
                                                messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                                            }
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        // Errors while preparing one image report MSG_IMAGE_FAILED, and the loop
                        // continues with the next path.
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(MSG_IMAGE_FAILED);
                    }
                }
                /**发送完成清空*/
                FileUtils.deleteDir();
            }
        });
        uploadThread.start();
    }

    /** 获取融云客户端 */
    private void initRongClient() {
        // May leave rongClient null; onClick and sendMessageToRong both check for that.
        rongClient = IMConnectionManager.getInstance().getRongClient();
    }

    /**
     * 初始化聊天记录
     */
    private void refreshChatView() {

        // Prefers the friend's remark name for the title and falls back to userName when there is
        // no friend entry or the remark is empty.
        String showTitle = null;
        if (UserInfoManager.getUserInfo().friendList_map.get(userId) != null) {
            showTitle = UserInfoManager.getUserInfo().friendList_map.get(userId).getMemberRemarkname();
        }
        if (TextUtils.isEmpty(showTitle)) {
            titleView.setText(userName);
        } else {
            titleView.setText(showTitle);
        }

        // Loads page pageIndex (1 on first open) and replaces chatItems, so the adapter built
        // below and all later appends share this list.
        chatItems = ChatHistoryDao.loadHistory(userId, PAGE_SIZE, pageIndex);
        if (chatItems == null) {
            chatItems = new ArrayList<IM_ChatItem>();
        }
        chatAdapter = new ChatMsgAdapter(this, chatItems,userId,userHeadUrl);
        chatListView.setAdapter(chatAdapter);
        chatListView.getRefreshableView().setSelection(
                chatListView.getRefreshableView().getCount() - 1);
        // Fewer stored messages than one page, for example 7 of 10, means there is no older
        // history, so pulling is disabled.
        if (chatItems.size() < PAGE_SIZE) {
            chatListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    private boolean canSendNow() {
        // True only when strictly more than 2000 has passed since lastSendTime.
        return (DateUtil.getCurrentDate() - lastSendTime) > 2 * 1000;
    }

    /**
     * Null until refreshChatView runs; the receiver, onTouch and onDestroy check for null before
     * using it.
     */
    private ChatMsgAdapter chatAdapter;
    private RongIMClient rongClient;
    private ImageButton rightButton;
    /** 表情图标按钮*/
    private ImageButton faceButton;

    /** 更多功能按钮 */
    private ImageButton typeSwitchButton;

    /**
     * 开始定位
     */
    private void requestLocation(){
        // Locates only when a network is available; the success callback stores the fix globally
        // and sends it.
        if (TelephoneUtil.isNetworkAvailable(this)) {
            LocationHelper.getInstance().startLocating(new LocationHelper.LocationListener() {
                @Override
                public void onLocated(LocationInfo loc) {
                    locationProgress.setVisibility(View.GONE);
                    // The location is kept in the shared user info as well as being sent.
                    UserInfoManager.getUserInfo().latitude = loc.getLatitude();
                    UserInfoManager.getUserInfo().longitude = loc.getLongitude();
                    UserInfoManager.getUserInfo().user_current_location = loc.getAddress();
                    // Content is "latitude,longitude,address", for example "31.2,121.4,<address>",
                    // sent as type "5".
                    String location = UserInfoManager.getUserInfo().latitude+","+UserInfoManager.getUserInfo().longitude
                    +","+UserInfoManager.getUserInfo().user_current_location;
                    sendMessage(location,"5",null);
                }

                @Override
                public void onLocateFailed(LocationInfo loc) {
                    MyToast.showToast(ctx,"定位失败");
                    locationProgress.setVisibility(View.GONE);
                }

            });
        }
    }

    private ProgressBar locationProgress;

    private ChatVoiceUtil voiceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMoveEable(true);
        setContentView(R.layout.chat_main);
        screenWidth = ScreenUtil.getScreenWidth(this);
        NotificationManager notice = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the chat cancels every notification this app has posted.
        notice.cancelAll();//取消所有通知
        // Order matters: views must exist before initFromIntent builds the list, and the Rong
        // client is fetched last.
        registerMessageReceiver();
        initViews();
        initFromIntent();
        initRongClient();
    }
    int screenWidth;

    /**
     * 注册广播，监听消息
     */
    private void registerMessageReceiver() {

        // Unregistered in onDestroy.
        messageReceiver = new MessageReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalnetia.weile.UpdateChattingMsg");
        // Listens for chat messages broadcast as UpdateChattingMsg.
        registerReceiver(messageReceiver, filter);
    }

    /**隐藏键盘*/
    private void hideKeyboard() {
            // Does nothing unless a focused view with a window token exists.
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {

                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
    }
    /**显示键盘*/
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEditText, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches openCamera. Any non-cancelled result sends the file the camera
        // wrote to camera_temp.jpg; data is not read because EXTRA_OUTPUT fixed the path.
        if (requestCode == 0 && resultCode != RESULT_CANCELED) {
            sendImage(CachePaths.userImageCacheDir() + "/camera_temp.jpg");
        }
    }

    /**拍照*/
    public void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app write the full image to this file, which
            // onActivityResult later sends.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CachePaths
                    .userImageCacheDir(), "camera_temp.jpg")));
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            // Failure to start the camera, such as ActivityNotFoundException when no camera app
            // exists, is only logged.
            e.printStackTrace();
        }

    }
    /**开始位置发送*/
    public void startLocationSend(){
        // Closes the tools panel and shows the progress bar until requestLocation's callback hides
        // it.
        typeSwitchButton.setVisibility(View.VISIBLE);
        utilsLayout.setVisibility(View.GONE);
        locationProgress.setVisibility(View.VISIBLE);
        requestLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // The button stays disabled until a toast branch or the handler's result
                // re-enables it, which blocks double sends.
                sendButton.setEnabled(false);
                String content = inputEditText.getText().toString();
                utilsLayout.setVisibility(View.GONE);
                expressionView.setVisibility(View.GONE);
                // Blank or whitespace-only input is rejected; "   " trims to "".
                if (TextUtils.isEmpty(content) || (content.trim().equals(""))) {
                    Toast.makeText(this, "不能发送空消息", Toast.LENGTH_SHORT).show();
                    sendButton.setEnabled(true);
                } else if (rongClient != null) {
                    sendText(content, "1");
                } else {
                    Toast.makeText(this, "连接错误,消息发送失败", Toast.LENGTH_SHORT).show();
                    sendButton.setEnabled(true);
                }
                break;
            case R.id.btn_back:
                hideKeyboard();
                finish();
                break;
            case R.id.right_btn:
                // Opens the partner's detail screen and passes the loaded profile only when one
                // exists.
                Intent intent = new Intent(IMChatActivity.this,
                        FriendCircle_FriendDetail.class);
                intent.putExtra("userDomain_id", userId);
                if (userInfo != null) {
                    intent.putExtra("userInfo", userInfo);
                }
                intent.putExtra("addFriendInfo",true);
                startActivity(intent);
                break;
            case R.id.et_sendmessage:
                utilsLayout.setVisibility(View.GONE);
                typeSwitchButton.setVisibility(View.VISIBLE);
                expressionView.setVisibility(View.GONE);
                // After 200 ms, refreshes the list and scrolls to the last row, letting the layout
                // settle after the panels close.
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        chatAdapter.notifyDataSetChanged();
                        chatListView.getRefreshableView().setSelection(
                                chatListView.getRefreshableView().getCount() - 1);
                    }
                }, 200);
                break;
            case R.id.chatting_face:// 显示表情
                // Opening expressions forces text mode and hides the tools panel and keyboard. The
                // send and voice buttons are chosen by whether the input is empty.
                if (expressionView.getVisibility() == View.GONE) {
                    // 添加表情之前隐藏语音输入
                    sendContainer.setVisibility(View.VISIBLE);
                    faceContainer.setVisibility(View.VISIBLE);
                    voiceContainer.setVisibility(View.GONE);
                    if(inputEditText.getText().length()==0){
                        voiceSwitchButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                    }else{
                        voiceSwitchButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                    }
                    chatUtilsGrid.setVisibility(View.GONE);
                    utilsLayout.setVisibility(View.GONE);
                    expressionView.setVisibility(View.VISIBLE);
                    hideKeyboard();
                } else {
                    chatUtilsGrid.setVisibility(View.GONE);
                    utilsLayout.setVisibility(View.GONE);
                    expressionView.setVisibility(View.GONE);
                }
                break;
            case R.id.chatting_type_btn:
                // Toggles the tools grid and always closes expressions and the keyboard.
                if (utilsLayout.getVisibility() == View.GONE) {
                    utilsLayout.setVisibility(View.VISIBLE);
                    chatUtilsGrid.setVisibility(View.VISIBLE);
                    expressionView.setVisibility(View.GONE);
                    hideKeyboard();
                } else {
                    utilsLayout.setVisibility(View.GONE);
                    chatUtilsGrid.setVisibility(View.GONE);
                    expressionView.setVisibility(View.GONE);
                    hideKeyboard();
                }
                break;
            case R.id.chatting_voice_btn:// 显示语音界面,隐藏键盘
                // Voice mode: hides the text and expression areas and shows the hold-to-talk
                // container.
                voiceSwitchButton.setVisibility(View.GONE);
                keyboardSwitchButton.setVisibility(View.VISIBLE);
                sendContainer.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                voiceContainer.setVisibility(View.VISIBLE);
                typeSwitchButton.setVisibility(View.VISIBLE);
                utilsLayout.setVisibility(View.GONE);
                expressionView.setVisibility(View.GONE);
                hideKeyboard();
                break;
            case R.id.chatting_keyboard_btn:// 显示键盘隐藏语音
                // Text mode: restores the input, then focuses it and opens the keyboard.
                voiceSwitchButton.setVisibility(View.VISIBLE);
                keyboardSwitchButton.setVisibility(View.GONE);
                sendContainer.setVisibility(View.VISIBLE);
                faceContainer.setVisibility(View.VISIBLE);
                voiceContainer.setVisibility(View.GONE);
                typeSwitchButton.setVisibility(View.VISIBLE);
                utilsLayout.setVisibility(View.GONE);
                expressionView.setVisibility(View.GONE);
                hideKeyboard();
                // 显示键盘
                if(inputEditText!=null){
                    inputEditText.requestFocus();//获取焦点
                    showKeyboard();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so it is wrapped in try.
        try {
            if (messageReceiver != null) {
                unregisterReceiver(messageReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (chatAdapter!=null){
            // Stops any voice playback started from the list.
            chatAdapter.stopPlaying();
        }
        UserInfoManager.getUserInfo().current_chatUser = null; //聊天结束 user置空
        UserInfoManager.getUserInfo().ischatting = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back closes one open panel per press and falls through to the default handling only when
        // none is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (typeSwitchButton.getVisibility() == View.GONE) {
                    utilsLayout.setVisibility(View.GONE);
                    expressionView.setVisibility(View.GONE);
                    typeSwitchButton.setVisibility(View.VISIBLE);
                } else if (utilsLayout.getVisibility() == View.VISIBLE) {
                    utilsLayout.setVisibility(View.GONE);
                    hideKeyboard();
                } else if (expressionView.getVisibility() == View.VISIBLE) {
                    expressionView.setVisibility(View.GONE);
                }else{
                    handled = super.onKeyDown(keyCode, event);
                }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        // Clears the markers set in onResume, so no chat is marked open while the screen is
        // paused.
        UserInfoManager.getUserInfo().current_chatUser = null; //聊天结束 user置空
        UserInfoManager.getUserInfo().ischatting = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Marks this partner as the open chat while the screen is in front.
        UserInfoManager.getUserInfo().current_chatUser = userId; //聊天中user置为聊天用户
        UserInfoManager.getUserInfo().ischatting = true;
        // Any photos left in AlbumHelper.pickedPaths are uploaded when the screen returns.
        if (AlbumHelper.pickedPaths.size() > 0){
            // Copies and clears the shared static list before uploading, so a later resume does
            // not send the same photos again.
            List<String> pending = new ArrayList<String>(AlbumHelper.pickedPaths);
            AlbumHelper.pickedPaths.clear();
            uploadImages(pending);
        }
        super.onResume();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Press stops any playback, switches the button to its recording look, shows voiceLayout
        // and starts recording. Release or cancel restores the button and stops recording.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
            try {
                if (chatAdapter!=null){
                    chatAdapter.stopPlaying();
                }
                voiceButton.setBackgroundResource(R.drawable.chat_send_btn2);
                voiceButton.setTextColor(getResources().getColor(R.color.white));
                voiceButton.setText("松开结束");
                voiceLayout.setVisibility(View.VISIBLE);
                voiceUtil.startRecord();
            } catch (IOException e) {
                // If startRecord throws IOException, it is only logged.
                e.printStackTrace();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {// 松开手势时执行录制完成
            voiceButton.setBackgroundResource(R.drawable.chat_send_btn);
            voiceButton.setTextColor(getResources().getColor(R.color.oldtitle_bg));
            voiceButton.setText("按住说话");
            voiceUtil.stopRecord();
        }
        // Consuming every event, including ACTION_DOWN, is what lets this view receive the later
        // ACTION_UP or ACTION_CANCEL.
        return true;
    }


}
