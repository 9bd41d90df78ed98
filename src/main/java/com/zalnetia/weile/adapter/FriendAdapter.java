/*
 * Binds friend rows to a list view, groups them under first-letter headers, and makes a row tap
 * either open the friend detail screen or send a chosen image to that friend, depending on the
 * mode set through setModeAndImagePath. An image send runs on a worker thread. It encodes the
 * image and sends a text IM message through the IM client. On success it saves the message to chat
 * history and the message list, broadcasts a list update, then signals the handler. The handler
 * serves both success and failure: it dismisses the loading dialog, shows a toast, and on success
 * casts the context to Activity and finishes it, so the context given must be an Activity.
 * getSortLetter and getPositionForSection both take a friend's section letter from the remark name
 * first, then the nickname.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircle_FriendDetail;
import com.zalnetia.weile.entity.IM_ChatItem;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.entity.IM_Message;
import com.zalnetia.weile.entity.IM_MessageListItem;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.im.TextMessageBuilder;
import com.zalnetia.weile.im.storage.ChatHistoryDao;
import com.zalnetia.weile.im.storage.MessageListDb;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PingYinUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.ViewHolder;
import com.zalnetia.weile.view.FriendListLongClickDialog;
import com.zalnetia.weile.view.WeileLoadingDialog;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表适配器
 */
public class FriendAdapter extends ViewHolderListAdapter<IM_Friend> implements SectionIndexer {
    /**
     * The same list handed to the base adapter; convert reads the element before the current one
     * to decide whether a header is shown, so the list must stay in display order.
     */
    private List<IM_Friend> friends;
    /**
     * Used for toasts, broadcasts, dialogs and starting activities; the success branch of the
     * handler also casts it to Activity.
     */
    private Context context2;
    /**
     * Created once and reused for every image send: shown before the worker thread starts and
     * dismissed in the handler.
     */
    private WeileLoadingDialog loadingDialog;
    // 101-进好友详情，102-发送图片
    private int mode = 101;
    /**
     * Read on the worker thread for encoding, and again in the success callback, where the stored
     * chat content gets this path.
     */
    private String imagePath;// 选择的图片
    /**
     * Replaced by a new dialog on each long press.
     */
    private FriendListLongClickDialog longClickDialog;

    /**
     * The row layout passed here is what the base adapter fills through convert.
     */
    public FriendAdapter(Context context, List<IM_Friend> friends) {
        super(context, friends, R.layout.friends_range_item);
        this.context2 = context;
        this.friends = friends;
        loadingDialog = new WeileLoadingDialog(context, "正在发送...");
    }

    /**
     * 发消息类
     */
    private void sendChatMessage(String msg, String messageType, String imgPath, final IM_Friend user) {
        // The outgoing message takes the current time, the logged-in user as sender and the given
        // friend as recipient.
        final IM_Message im_msg = new IM_Message();
        im_msg.setTime(DateUtil.getCurrentDate() + "");
        im_msg.setSourceFromId(UserInfoManager.getUserInfo().memberId);
        im_msg.setSourceToId(user.getMemberId());
        // The code depends on whether UserInfoManager counts the recipient as a friend; it is also
        // sent as the extra string "code:" plus the code.
        if (UserInfoManager.judegeUserIsFriend(user.getMemberId()))
            im_msg.setCode("10110103");
        else
            im_msg.setCode("10110101");
        im_msg.setMessageType(messageType);
        im_msg.setMsg(msg);
        // 发送
        TextMessage content = TextMessageBuilder.buildTextMessage(im_msg,
                user.getMemberId());
        // Push text is the sender's user name followed by the text itself for type 1, or by a
        // bracketed label for types 2 to 5; any other type leaves it null.
        String text = null;
        if (messageType == "1")
            text = UserInfoManager.getUserInfo().user_name + ":" + msg;
        else if (messageType == "2")
            text = UserInfoManager.getUserInfo().user_name + ":[表情]";
        else if (messageType == "3")
            text = UserInfoManager.getUserInfo().user_name + ":[图片]";
        else if (messageType == "4")
            text = UserInfoManager.getUserInfo().user_name + ":[语音]";
        else if (messageType == "5")
            text = UserInfoManager.getUserInfo().user_name + ":[位置]";

        // Without a live connection nothing is sent and the handler gets the failure code 902 at
        // once.
        if (IMConnectionManager.isConnected()) {
            final String pushContent = text;
            IMConnectionManager.getInstance().getRongClient()
                    .sendMessage(Conversation.ConversationType.PRIVATE,
                            user.getMemberId(),
                            content, pushContent, "code:" + im_msg.getCode(), new RongIMClient.SendMessageCallback() {

                                @Override
                                public void onSuccess(Integer integer) {
                                    System.out.println("发送成功");
                                    // 保存已发送的消息
                                    String json = im_msg.getJson();
                                    try {
                                        // An empty JSON form returns before any save, broadcast or
                                        // handler message, so the loading dialog is not dismissed
                                        // on this path.
                                        if (TextUtils.isEmpty(json))
                                            return;
                                        JSONObject jsonObject = new JSONObject(
                                                json);
                                        IM_ChatItem chat = new IM_ChatItem(jsonObject);
                                        // For image and voice messages with a local path, the
                                        // saved chat content holds the path instead of the sent
                                        // data; e.g. the base64 image sent as type 3 is stored in
                                        // history as imagePath.
                                        if (!TextUtils.isEmpty(imgPath)) {
                                            if (messageType.equals("3") || messageType.equals("4")) {
                                                // 图片，语音
                                                JSONObject jsonContent = new JSONObject(chat.getContent());
                                                jsonContent.put("msg", imgPath);
                                                chat.setContent(jsonContent.toString());
                                            }
                                        }
                                        boolean saveRes = ChatHistoryDao.saveChatItem(chat,
                                                user.getMemberId());
                                        LogUitl.SystemOut("保存到聊天数据库 " + (saveRes ? "成功" : "失败"));
                                        // The chat history entry is already saved above, so these
                                        // changes reach only the message-list entry.
                                        jsonObject.put("sourceFromId",
                                                user.getMemberId()); // 将消息列表显示的消息来源设置为对方用户ID,而不是自己
                                        // Expects body.content to be a JSON object; otherwise
                                        // getJSONObject throws, the catch prints it, and no
                                        // broadcast or handler message follows.
                                        JSONObject contentJson = jsonObject
                                                .getJSONObject("body")
                                                .getJSONObject("content");
                                        contentJson.put("requestMemberId", user.getMemberId());
                                        contentJson.put("requestMemberName", user.getMemberNickname());
                                        contentJson.put("requestMemberGender", user.getMemberGender());
                                        contentJson.put("requestMemberImgUrl", user.getMemberHeadImgUrl());
                                        // The message type string is parsed as the list item's
                                        // integer type; both other numeric arguments are 0.
                                        saveRes = MessageListDb.addCount(
                                                new IM_MessageListItem(jsonObject, 0, Integer.parseInt(messageType)), 0);
                                        LogUitl.SystemOut("保存到消息列表数据库 " + (saveRes ? "成功" : "失败"));
                                        // 发送消息更新列表的广播
                                        context2.sendBroadcast(new Intent(
                                                "com.zalnetia.weile.UpdateMessageList"));
                                        // 901 makes the handler toast success and close the
                                        // hosting activity.
                                        handler.sendEmptyMessage(901);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                    // Any IM client failure reports 902; the error code itself is
                                    // not used.
                                    handler.sendEmptyMessage(902);
                                }
                            });
        } else {
            handler.sendEmptyMessage(902);
        }
    }

    /**
     * Built with the no-argument constructor, it is bound to the looper of the thread that creates
     * the adapter, so results from the worker thread and IM callbacks are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed first for either code, before the toast.
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            switch (msg.what) {
                case 901:
                    MyToast.showToast(context2, "发送成功");
                    ((Activity) context2).finish();
                    break;
                case 902:
                    MyToast.showToast(context2, "发送失败");
                    break;

            }
        }
    };

    /**
     * 长按弹出好友操作对话框
     */
    private void showLongClickDialog(IM_Friend user) {
        // The dialog gets the friend and a display name from UserInfoManager built from the member
        // ID and nickname; its result listener is empty, so the list is not refreshed afterwards.
        longClickDialog = new FriendListLongClickDialog(context2,
                user, UserInfoManager.getUserName(user.getMemberId(), user.getMemberNickname()));
        longClickDialog.setOnResultListener(new FriendListLongClickDialog.OnReusltListener() {
            @Override
            public void reult(boolean isSuccess) {

            }
        });
        longClickDialog.show();
    }

    /**
     * 发送图片
     */
    private void sendImageMessage(final IM_Friend tfriend) {
        // The dialog is shown on the calling thread; encoding and sending happen off that thread
        // and report back only through the handler.
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 参数 路径,拍照图片名称，图片角度
                String imgBase64 = ImageUtil.getImageData4String(imagePath, null, 0);
                // Type 3 selects the image push label and the local-path substitution in the
                // success callback.
                sendChatMessage(imgBase64, "3", imagePath, tfriend);
            }
        }).start();
    }

    @Override
    public void convert(ViewHolder helper, final IM_Friend user) {
        // 根据position获取首字母作为目录catalog
        String nickname = user.getMemberNickname();
        // A header shows on the first row and wherever the letter differs from the previous row's,
        // ignoring case; e.g. friends in the order Amy, Andy, Bob get A above Amy and B above Bob
        // only.
        String catalog = getSortLetter(user);
        if (position == 0) {
            helper.setVisibility(R.id.contactitem_catalog,
                    View.VISIBLE);
            helper.setText(R.id.contactitem_catalog, catalog);
        } else {
            // Headers come out once per letter only if friends is sorted by the same letter, since
            // each row compares only with its neighbour.
            IM_Friend prevContacts = friends.get(position - 1);
            String prevCatalog = getSortLetter(prevContacts);
            if (catalog.equalsIgnoreCase(prevCatalog)) {
                helper.setVisibility(R.id.contactitem_catalog,
                        View.GONE);
            } else {
                helper.setVisibility(R.id.contactitem_catalog,
                        View.VISIBLE);
                helper.setText(R.id.contactitem_catalog, catalog);
            }
        }
        // Gender 0 picks the male placeholder; any other value picks the female one.
        int defaultIcon = 0;
        if (user.getMemberGender() == 0)
            defaultIcon = R.drawable.default_male;
        else defaultIcon = R.drawable.default_female;
        ImageLoaderHelper.displayStyledImage(user.getMemberHeadImgUrl(), (ImageView) helper.getView(R.id.user_avatar),
                defaultIcon, ImageLoaderHelper.DisplayStyle.CircleBitmap);
        String mobile = user.getMemberMobilePhone();
        String sign = user.getMemberSignature();
        String remarkName = user.getMemberRemarkname();
        // Shows remark(nickname) when both are set, the nickname alone when there is no remark,
        // and with no nickname the mobile field through StringUtils.hideUid, cut before the first
        // @ when it has one; e.g. "abc@host" becomes hideUid("abc").
        if (!TextUtils.isEmpty(nickname)) {
            if (!TextUtils.isEmpty(remarkName))
                helper.setText(R.id.user_nick, remarkName + "(" + nickname + ")");
            else
                helper.setText(R.id.user_nick, nickname);
        } else {
            if (mobile.indexOf("@") != -1) {// 没有设置昵称，显示隐藏部分后的uid
                String uid = mobile.substring(0, mobile.indexOf("@"));
                helper.setText(R.id.user_nick,
                        StringUtils.hideUid(uid));
            } else {
                helper.setText(R.id.user_nick,
                        StringUtils.hideUid(StringUtils.hideUid(mobile)));
            }
        }
        // Setting an empty string keeps a reused row from showing an earlier friend's signature.
        if (!TextUtils.isEmpty(sign))
            helper.setText(R.id.user_detail, sign);
        else
            helper.setText(R.id.user_detail, "");

        // mode is read when the tap happens, so a later setModeAndImagePath call changes what rows
        // already on screen do.
        helper.getView(R.id.friend_layout_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 101 opens the detail screen with the mobile field and member ID as extras; 102
                // sends imagePath to this friend; other modes do nothing.
                if (mode == 101) {
                    StatsManager.setEvent(EventName.FriendCircle_FriendDetail);
                    Intent intent = new Intent(context2,
                            FriendCircle_FriendDetail.class);
                    // 传入当前朋友的domian_id
                    intent.putExtra("userDomain_id",
                            user.getMemberMobilePhone());
                    //传入uid
                    intent.putExtra("memberId", user.getMemberId());
                    context2.startActivity(intent);
                } else if (mode == 102) {
                    sendImageMessage(user);
                }
            }
        });

        helper.getView(R.id.friend_layout_main).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showLongClickDialog(user);
                // Returning true consumes the long press, so the click listener does not run when
                // the finger lifts.
                return true;
            }
        });
    }

    /**
     * Set the path before a row is tapped in mode 102, because sendImageMessage encodes whatever
     * imagePath holds at that moment.
     */
    public void setModeAndImagePath(int mode, String path) {
        this.mode = mode;
        this.imagePath = path;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Scans friends in order and compares each upper-cased first letter, as a char code, with
     * sectionIndex; e.g. section 66 matches a friend whose letter is 'B'. It returns i + 1 for the
     * first match, or -1 when none matches.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < friends.size(); i++) {
            String letter;
            // Uses the same precedence as getSortLetter, remark name then nickname. It falls back
            // to memberId instead of "#", and skips the friend if that is empty too.
            if (!CommonStringUtils.isBlank(friends.get(i).getMemberRemarkname()))
                letter = PingYinUtil
                        .converterToFirstSpell(friends.get(i).getMemberRemarkname().trim().substring(0, 1));
            else if (!CommonStringUtils.isBlank(friends.get(i).getMemberNickname()))
                letter = PingYinUtil
                        .converterToFirstSpell(friends.get(i).getMemberNickname().trim().substring(0, 1));
            else if (TextUtils.isEmpty(friends.get(i).getMemberId()))
                continue;
            else
                letter = PingYinUtil
                        .converterToFirstSpell(friends.get(i).getMemberId().substring(0, 1));

            // Upper-casing lets a lower-case result still match an upper-case section index.
            char firstChar = letter.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * 根据好友的备注名或昵称获取分类的首字母，都为空时返回"#"
     */

    public String getSortLetter(IM_Friend user) {
        // Trims the chosen name, passes its first character to PingYinUtil, then keeps only the
        // first character of the result, upper-cased.
        String catalog;
        if (!CommonStringUtils.isBlank(user.getMemberRemarkname()))
            catalog = PingYinUtil
                    .converterToFirstSpell(user.getMemberRemarkname()
                            .trim().substring(0, 1));
        else if (!CommonStringUtils.isBlank(user.getMemberNickname())) {
            catalog = PingYinUtil
                    .converterToFirstSpell(user.getMemberNickname()
                            .trim().substring(0, 1));
        } else {
            // Friends with neither a remark nor a nickname all share the "#" header.
            catalog = "#";
        }

        return catalog.substring(0, 1).toUpperCase();
    }
}
