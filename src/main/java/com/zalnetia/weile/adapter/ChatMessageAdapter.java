/*
 * Renders a chat conversation in a list, one row per message, from a single row layout that holds
 * a left half for other people's messages and a right half for the user's own. getView picks the
 * half by comparing the sender id with the logged-in member id. It also decides whether to show a
 * time header, then sets the name and avatar and hands the matching set of views to bindContent.
 * bindContent fills the bubble by message type: text, animated emoticon, image, voice or location.
 * A single MediaPlayer and the current and previous animation and view fields are shared by every
 * voice row, so starting one clip stops another. Image thumbnails sit in a soft-reference cache
 * keyed by the content path. A long press offers deletion through ChatRecordChecker, which also
 * removes the message from the shared list, and, for text only, copying.
 */
package com.zalnetia.weile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ChatLocation;
import com.zalnetia.weile.activity.Chat_CheckImg_Vp;
import com.zalnetia.weile.activity.FriendCircle_FriendDetail;
import com.zalnetia.weile.activity.UserMessageMoreSet;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.ChatImageEntity;
import com.zalnetia.weile.entity.IM_DiscussionMsgItem;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.im.storage.ChatRecordChecker;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ImageLoaderHelper.DisplayStyle;
import com.zalnetia.weile.utils.system.DiffUtil;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UrlTools;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.VoiceUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 聊天适配器
 */
public class ChatMessageAdapter extends NullSafeBaseAdapter {
    /**
     * Used to inflate rows, load resources and drawables, and start the profile, image viewer and
     * map activities.
     */
    private Context context;
    /**
     * Holds the caller's list reference rather than a copy, so deleting a message here also
     * removes it from the caller's list. Every row reads its neighbour and sender data from this
     * list.
     */
    private List<IM_DiscussionMsgItem> messages;// 消息的集合
    private LayoutInflater inflater;
    /**
     * One player is shared by all voice rows. Each new playback releases the current instance and
     * creates a fresh one, so two clips never play at once.
     */
    private MediaPlayer player;
    /**
     * Together with currentView, tracks the clip that is playing. Each start also sets
     * prevAnimation and prevView to the same objects, so a later tap on another row can stop this
     * one through prev*.
     */
    private AnimationDrawable currentAnimation;
    private AnimationDrawable prevAnimation;
    private View currentView;
    private View prevView;
    /**
     * Captured once, in seconds, at construction. It is the reference point for the relative times
     * shown in headers, so those labels stay measured from when the adapter was built, not from
     * when a row is redrawn.
     */
    private long baseTime;
    private String userId;// 当前记录所在用户的id
    /**
     * Soft references let the garbage collector reclaim thumbnails under memory pressure. The
     * cache is keyed by the "msg" path of an image message.
     */
    private Map<String, SoftReference<Bitmap>> bitmapCache;

    // 每秒语音增加的宽度
    private final int pixelsPerSecond = ScreenUtil.dip2px(5);
    //语音最小宽度为60dp
    private final int minVoiceWidth = ScreenUtil.dip2px(60);
    //语音最大宽度为屏幕的2/3
    private final int maxVoiceWidth = ScreenUtil.getScreenWidth(WeiLeApplication.instance) / 3 * 2;

    /**
     * Voice bubbles get this fixed height, while their width is computed from the clip duration
     * between minVoiceWidth and maxVoiceWidth. Because maxVoiceWidth divides before it multiplies,
     * a 1080-pixel screen gives 1080 / 3 * 2 = 720 pixels.
     */
    private final int voiceHeight = ScreenUtil.dip2px(45);// 语音高度

    /**
     * 聊天的构造函数
     *
     * @param context  当前环境Activity
     * @param messages 消息的集合
     * @param userId   当前记录所在用户的id
     */
    public ChatMessageAdapter(Context context, List<IM_DiscussionMsgItem> messages, String userId) {
        // Every later call needs the fields set here; the player is created now so that the first
        // voice tap can call isPlaying on it.
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(context);
        player = new MediaPlayer();
        baseTime = System.currentTimeMillis() / 1000;
        this.userId = userId;
        // Starts empty; it is filled only by loadThumbnail.
        bitmapCache = new HashMap<>();
    }

    // 获取显示名字 好友备注名-》 昵称 -》 "未知"
    private String getDisplayName(String memberId) {
        // An empty id, an id missing from the friend map, or a friend whose remark name and
        // nickname are both empty all fall through to the fixed fallback text.
        if (!TextUtils.isEmpty(memberId)) {
            if (UserInfoManager.getUserInfo().friendList_map.get(memberId) != null) {
                IM_Friend friend = UserInfoManager.getUserInfo().friendList_map
                        .get(memberId);
                if (!TextUtils.isEmpty(friend.getMemberRemarkname())) {
                    return friend.getMemberRemarkname();
                } else if (!TextUtils.isEmpty(friend.getMemberNickname())) {
                    return friend.getMemberNickname();
                }
            }

        }

        return "未知";

    }


    // 图片缩略图载入
    public Bitmap loadThumbnail(String url) {
        // Decodes a thumbnail of about 180 by 180 pixels from the path stored in the message.
        Bitmap thumb = ImageUtil.getThumbnailBitmap(url, 180, 180);
        // 本地没有则使用默认图片
        if (thumb == null) {
            // The placeholder is also cached under this url, so later binds reuse it until its
            // soft reference is cleared.
            thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.non_pic_defaults);
        }
        SoftReference<Bitmap> ref = new SoftReference<Bitmap>(thumb);
        // 将图片路径和存放bitmap的软引用放入缓存
        bitmapCache.put(url, ref);
        return thumb;

    }


    /**
     * Acts only while a clip is playing: it stops the playing row's animation, makes that row
     * clickable again and releases the shared player.
     */
    public void stopVoice() {
        if (player != null && player.isPlaying()) {
            prevAnimation = currentAnimation;
            prevView = currentView;
            if (null != prevAnimation) {
                prevAnimation.stop();
            }
            if (null != prevView) {
                prevView.setClickable(true);
            }
            player.release();
        }
    }

    @Override
    public int getCount() {

        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id changes when an earlier message is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Decides whether this row shows a time header by measuring the gap from the previous
        // message's time.
        final IM_DiscussionMsgItem message = messages.get(position);
        long sendtime;
        if (position == 0) {
            // The first row has no predecessor, so it gets a gap of 80000, above the 50000
            // threshold below, and always shows its time.
            sendtime = 80000;
        } else {
            sendtime = message.getTime() - messages.get(position - 1).getTime();
            //判断前一条是否是同一个人
            if (message.getSourceFromId().equals(messages.get(position - 1).getSourceFromId())) {
                sendtime = message.getTime() - messages.get(position - 1).getTime();
            }
        }
        final boolean isComMsg;
        // A message is incoming, and drawn on the left, whenever its sender differs from the
        // logged-in member; the user's own messages go on the right.
        if (message.getSourceFromId().equals(UserInfoManager.getUserInfo().memberId)) {
            isComMsg = false;
        } else {
            isComMsg = true;
        }
        // The numeric type is turned into a string so bindContent can compare it with "1" to "5";
        // any other value leaves every content view as it was.
        final String messagetype = "" + message.getMessageType();
        final String memberId = message.getSourceFromId();
        final ViewHolder2 holder;
        // Rows are recycled: a new view is inflated and its holder stored in the tag only when
        // none is passed in. Because a reused row may still show another message's state, the
        // later code must set every view's visibility and listeners again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chatting_item_msg_text, null);
            holder = new ViewHolder2();
            holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.left_layout);
            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.right_layout);

            holder.leftTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.leftContentFrame = (FrameLayout) convertView.findViewById(R.id.fl_left_main);
            holder.leftName = (TextView) convertView.findViewById(R.id.left_tv_name);
            holder.leftContent = (TextView) convertView.findViewById(R.id.left_tv_chatcontent);
            holder.leftVoiceLayout = (LinearLayout) convertView.findViewById(R.id.left_ll_voice_main);
            holder.leftVoiceTime = (TextView) convertView.findViewById(R.id.left_tv_voice_time);
            holder.leftImage = (ImageView) convertView.findViewById(R.id.left_iv_sendImage);
            holder.leftAvatar = (ImageView) convertView.findViewById(R.id.left_iv_userhead);
            holder.leftVoiceIcon = (ImageView) convertView.findViewById(R.id.left_iv_voice);
            holder.leftLocationLayout = (FrameLayout) convertView.findViewById(R.id.left_location_layout);
            holder.leftLocationText = (TextView) convertView.findViewById(R.id.left_tv_location);

            holder.rightContentFrame = (FrameLayout) convertView.findViewById(R.id.fl_right_main);
            holder.rightName = (TextView) convertView.findViewById(R.id.right_tv_name);
            holder.rightContent = (TextView) convertView.findViewById(R.id.right_tv_chatcontent);
            holder.rightVoiceLayout = (LinearLayout) convertView.findViewById(R.id.right_ll_voice_main);
            holder.rightVoiceTime = (TextView) convertView.findViewById(R.id.right_tv_voice_time);
            holder.rightImage = (ImageView) convertView.findViewById(R.id.right_iv_sendImage);
            holder.rightAvatar = (ImageView) convertView.findViewById(R.id.right_iv_userhead);
            holder.rightVoiceIcon = (ImageView) convertView.findViewById(R.id.right_iv_voice);
            holder.rightLocationLayout = (FrameLayout) convertView.findViewById(R.id.right_location_layout);
            holder.rightLocationText = (TextView) convertView.findViewById(R.id.right_tv_location);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Example: previous message at time 1000000 and this one at 1070000 gives a gap of 70000,
        // above 50000, so the header shows; a gap of 20000 hides it. The header is the single view
        // above both halves, used for either side.
        if (sendtime > 50000) {
            holder.leftTime.setVisibility(View.VISIBLE);
            // The time is divided by 1000 before being compared with baseTime, which is in
            // seconds.
            long i = Long.valueOf(message.getTime());

            String time = DiffUtil.dateDiff2(baseTime, i / 1000, String
                    .valueOf(message.getTime()));
            holder.leftTime.setText(time);
        } else {
            holder.leftTime.setVisibility(View.GONE);
        }
        // For incoming rows the name comes from the "requestMemberName" field in the content JSON,
        // falling back to getDisplayName when that field is empty. A missing field or invalid JSON
        // throws JSONException and also falls back to getDisplayName. Own rows use the user's own
        // name.
        String sendername = null;
        try {
            if (isComMsg) {
                String requestmembername = new JSONObject(message.getContent())
                        .getString("requestMemberName");
                if (TextUtils.isEmpty(requestmembername)) {
                    sendername = getDisplayName(memberId);
                } else {
                    sendername = requestmembername;
                }
            } else {
                sendername = UserInfoManager.getUserInfo().user_name;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            sendername = getDisplayName(memberId);

        }
        if (isComMsg) {
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.GONE);

            // For a friend, the remark name or nickname overrides the name found above; sendername
            // is used only when both are empty or the sender is not a friend.
            if (UserInfoManager.judegeUserIsFriend(memberId)) {
                IM_Friend friend = UserInfoManager
                        .getUserInfo().friendList_map.get(memberId);
                if (!TextUtils.isEmpty(friend.getMemberRemarkname())) {
                    holder.leftName.setText(friend.getMemberRemarkname());
                } else if (!TextUtils.isEmpty(friend.getMemberNickname())) {
                    holder.leftName.setText(friend.getMemberNickname());
                } else {
                    holder.leftName.setText(sendername);
                }
            } else {
                holder.leftName.setText(sendername);
            }

            // Without a head URL the default avatar is set directly, so a recycled row does not
            // keep the previous sender's picture.
            if (!TextUtils.isEmpty(message.getHeadUrl())) {
                ImageLoaderHelper.displayStyledImage(message.getHeadUrl(), holder.leftAvatar,
                        R.drawable.default_avatar, DisplayStyle.CircleBitmap);
            } else {
                holder.leftAvatar.setImageResource(R.drawable.default_avatar);
            }
            // The position goes into the tag and is read back when clicked. Because the tag is
            // rewritten on every bind, a recycled avatar opens the profile of the message it
            // currently shows.
            holder.leftAvatar.setTag(position);
            //点击跳到别人详情页
            holder.leftAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int po = (Integer) v.getTag();
                    Intent intent = new Intent(context, FriendCircle_FriendDetail.class);
                    intent.putExtra("memberId", messages.get(po).getSourceFromId());
                    context.startActivity(intent);
                }
            });

            bindContent(holder.leftContentFrame, holder.leftContent, holder.leftVoiceTime, holder.leftVoiceLayout,
                    holder.leftImage, holder.leftVoiceIcon, holder.leftLocationLayout, holder.leftLocationText,
                    messagetype, message, context, messages, position, isComMsg);

        } else {

            // A user_sex of 0 selects the male placeholder and any other value the female one. The
            // avatar is loaded only when the mid-size URL is non-null.
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.rightName.setText(sendername);
            // 显示自己头像
            if (UserInfoManager.getUserInfo().user_sex == 0) {
                if (UserInfoManager.getUserInfo().user_image_mid_url != null) {
                    ImageLoaderHelper.displayStyledImage(UserInfoManager.getUserInfo().user_image_mid_url, holder.rightAvatar,
                            R.drawable.default_male, DisplayStyle.CircleBitmap);
                }
            } else {
                if (UserInfoManager.getUserInfo().user_image_mid_url != null) {
                    ImageLoaderHelper.displayStyledImage(UserInfoManager.getUserInfo().user_image_mid_url, holder.rightAvatar,
                            R.drawable.default_female, DisplayStyle.CircleBitmap);
                }
            }
            // Opens the settings screen for the logged-in member, not for the message.
            holder.rightAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(context, UserMessageMoreSet.class);
                    mIntent.putExtra("memberId", UserInfoManager.getUserInfo().memberId);
                    context.startActivity(mIntent);

                }
            });
            bindContent(holder.rightContentFrame, holder.rightContent, holder.rightVoiceTime, holder.rightVoiceLayout,
                    holder.rightImage, holder.rightVoiceIcon, holder.rightLocationLayout, holder.rightLocationText,
                    messagetype, message, context, messages, position, isComMsg);

        }
        return convertView;
    }

    /**
     * Both halves call this with their own views; isIncoming selects the bubble background and,
     * for voice, which icon id to animate. The "msg" field is read first and feeds every type. Any
     * exception from here to the end, including a JSON error or a failed parse, lands in the outer
     * catch, leaving the row only partly bound.
     */
    public void bindContent(FrameLayout background, TextView content, TextView voiceTime, LinearLayout voiceLayout,
                            ImageView image, ImageView voiceIcon, FrameLayout location, TextView locationText,
                            final String messagetype, final IM_DiscussionMsgItem message, final Context context,
                            final List<IM_DiscussionMsgItem> messages, final int position, final boolean isIncoming) {
        try {
            // For text this field is the message text; for images and voice it is a local file
            // path; for locations it is a "lat,lon,desc" string; for emoticons it is the token
            // looked up by ExpressionUtil.
            String contentstring = new JSONObject(message.getContent())
                    .getString("msg");
            //判断消息来自自己还是别人
            if (isIncoming) {
                //来自别人
                background.setBackgroundResource(R.drawable.chatfrom_bg);

                //文本
                if (messagetype.equals("1")) {

                    // Every content view's visibility is set explicitly because the row may be
                    // recycled from another message type.
                    voiceTime.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    voiceLayout.setVisibility(View.GONE);
                    location.setVisibility(View.GONE);
                    //消息长按事件
                    content.setOnLongClickListener(new MessageLongClickListener(context, messages, position));

                    try {
                        // Null, empty or whitespace-only text clears the view instead of keeping
                        // the recycled row's text.
                        if (TextUtils.isEmpty(contentstring) || contentstring.trim().equals("")) {
                            content.setText("");
                        } else {
                            // Tokens matching a slash, a "W", three or more digits and a slash are
                            // replaced with expression images. URL spans are then added and
                            // LinkMovementMethod makes them respond to taps.
                            SpannableString spannableString = ExpressionUtil.getExpressionString(this.context,
                                    contentstring, "/W[0-9]{3,}+/");
                            //处理字符串中的URL
                            UrlTools.getUrlPoint(spannableString);
                            content.setText(spannableString);
                            //  支持URL点击
                            content.setMovementMethod(LinkMovementMethod.getInstance());

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (messagetype.equals("2")) {
                    //表情
                    background.setBackgroundDrawable(null);
                    content.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    voiceTime.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    location.setVisibility(View.GONE);
                    // A recycled image view may still carry the image viewer click from a type-3
                    // row, so it is cleared here.
                    image.setOnClickListener(null);
                    // The emoticon is drawn in a fixed 100 by 100 dp box. The image branch resets
                    // this to wrap_content, which matters when the view is recycled.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.dip2px(100), ScreenUtil.dip2px(100));
                    image.setLayoutParams(params);
                    int emojicon = ExpressionUtil.getDrawableId(this.context, contentstring, "/gif[0-9]{3,}+/");
                    // -1 means no drawable matched the token, and then no image is set.
                    if (emojicon != -1) {
                        GifDrawable gifDrawable = null;
                        gifDrawable = new GifDrawable(this.context.getResources(), emojicon);
                        if (gifDrawable != null) {
                            image.setImageDrawable(gifDrawable);
                        }
                    }
                } else if (messagetype.equals("3")) {
                    //图片
                    content.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    voiceTime.setVisibility(View.GONE);
                    location.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    // Undoes the fixed 100 dp size that an emoticon row may have left on a
                    // recycled view.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    image.setLayoutParams(params);

                    image.setOnLongClickListener(new MessageLongClickListener(context, messages, position));
                    // Uses the soft-cached bitmap when it is still alive; otherwise decodes a
                    // thumbnail and caches it.
                    Bitmap bitmap = getCachedBitmap(contentstring);
                    // 如果本地没有缓存就去本地加载
                    if (bitmap == null) {
                        bitmap = loadThumbnail(contentstring);

                    }

                    image.setImageBitmap(bitmap);
                    // The whole content JSON is kept in the tag so the click can choose between
                    // the remote "imgUrl" and the local "msg" path.
                    image.setTag(message.getContent());
                    image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // img prefers a non-empty "imgUrl" over "msg"; if the tag is not valid
                            // JSON, img stays null and the viewer opens at index 0.
                            String img = null;
                            try {
                                JSONObject json = new JSONObject((String) v.getTag());
                                if (json.has("imgUrl") && !TextUtils.isEmpty(json.getString("imgUrl"))) {
                                    img = json.getString("imgUrl");
                                } else {
                                    img = json.getString("msg");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //查询这次聊天会话所有的图片集合
                            ArrayList<ChatImageEntity> images = new ArrayList<ChatImageEntity>();
                            // Collects every type-3 message in list order; a message whose content
                            // fails to parse is skipped, so indexes count only parsed images.
                            for (int i = 0; i < messages.size(); i++) {
                                if (messages.get(i).getContent() != null
                                        && messages.get(i).getMessageType() == 3) {
                                    try {
                                        JSONObject json = new JSONObject(messages.get(i).getContent());
                                        ChatImageEntity entity = new ChatImageEntity();
                                        if (json.has("imgUrl") && !TextUtils.isEmpty(json.getString("imgUrl"))) {
                                            entity.setImgUrl(json.getString("imgUrl"));
                                        }
                                        if (json.has("msg") && !TextUtils.isEmpty(json.getString("msg"))) {
                                            entity.setSavePath(json.getString("msg"));
                                        }
                                        images.add(entity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                //图片列表object  备注  :msg 字段是本地图片地址 imgUrl是远程图片地址
                            }
                            // Picks the last image whose remote URL or local path equals img.
                            // Example: with three images where the second matches, index is 1;
                            // with no match, index stays 0.
                            int index = 0;
                            for (int i = 0; i < images.size(); i++) {
                                if (img != null && (img.equals(images.get(i).getImgUrl()) || img.equals(images.get(i).getSavePath()))) {
                                    index = i;
                                }
                            }

                            Intent intent = new Intent(context, Chat_CheckImg_Vp.class);

                            intent.putExtra("position", index);
                            // The viewer receives the whole image list, so it can page through
                            // every image in the conversation starting at index.
                            intent.putExtra("images", images);
                            context.startActivity(intent);
                        }
                    });

                } else if (messagetype.equals("4")) {
                    //音频
                    image.setVisibility(View.GONE);
                    content.setVisibility(View.GONE);
                    location.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.VISIBLE);
                    voiceTime.setVisibility(View.VISIBLE);
                    voiceLayout.setVisibility(View.VISIBLE);
                    // The visibility calls above hide everything but the voice bubble and its
                    // duration label.
                    voiceLayout.setOnLongClickListener(new MessageLongClickListener(context, messages, position));

                    // A duration of 0 is treated as a file that is not stored locally: the label
                    // is hidden and the bubble gets the minimum width.
                    int time = VoiceUtil.getDuration(context, contentstring);
                    if (time == 0) {
                        //不存在本地
                        voiceTime.setVisibility(View.GONE);
                        voiceLayout.setLayoutParams(new FrameLayout.LayoutParams(minVoiceWidth, voiceHeight));

                    } else {
                        // Integer division truncates, so a 2900 ms clip is labelled "2 s".
                        voiceTime.setText((time / 1000) + " s");
                        // Width grows linearly with length in whole milliseconds. Example: with
                        // pixelsPerSecond 15 and minVoiceWidth 180, a 10000 ms clip gives 10000 *
                        // 15 / 1000 = 150, plus 180 = 330; anything above maxVoiceWidth is capped
                        // there.
                        int voiceWidth = time * pixelsPerSecond / 1000;
                        voiceWidth += minVoiceWidth;
                        if (voiceWidth > maxVoiceWidth) {
                            voiceWidth = maxVoiceWidth;
                        }

                        voiceLayout.setLayoutParams(new FrameLayout.LayoutParams(voiceWidth, voiceHeight));
                    }

                    // The file path is stored in the tag so the click listener reads it from the
                    // view it was called on.
                    voiceLayout.setTag(contentstring);

                    voiceLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            //设置不可点击，防止二次被点击
                            v.setClickable(false);
                            // 播放动画
                            AnimationDrawable voiceAnimation;

                            if (isIncoming) {

                                // A new AnimationDrawable is set on the icon inside the tapped
                                // bubble on each tap; it runs while the clip plays.
                                voiceAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.chatfrom_voice);
                                ((ImageView) v.findViewById(R.id.left_iv_voice)).setImageDrawable(voiceAnimation);
                            } else {
                                voiceAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.chatto_voice);
                                ((ImageView) v.findViewById(R.id.right_iv_voice)).setImageDrawable(voiceAnimation);
                            }

                            try {
                                String voice = (String) v.getTag();

                                // There are three cases: the same bubble is playing, so it is
                                // stopped, reset and made clickable again; another bubble is
                                // playing, so it is stopped through prev* and this clip started;
                                // or nothing is playing, so a fresh player is made and this clip
                                // started.
                                if (player.isPlaying()) {
                                    if (currentView == v) {
                                        currentAnimation.stop();
                                        //停止后回到第一帧
                                        currentAnimation.selectDrawable(0);
                                        player.stop();
                                        player.release();
                                        player = new MediaPlayer();
                                        currentView.setClickable(true);
                                    } else {
                                        prevAnimation.stop();
                                        //停止后回到第一帧
                                        prevAnimation.selectDrawable(0);
                                        player.stop();
                                        player.release();
                                        player = new MediaPlayer();

                                        prevView.setClickable(true);
                                        // After this, current* and prev* all point at the new
                                        // clip, so the next tap on a different bubble stops this
                                        // one.
                                        currentAnimation = voiceAnimation;
                                        currentView = v;
                                        prevAnimation = currentAnimation;
                                        prevView = currentView;
                                        player.setDataSource(voice);
                                        // prepare is synchronous, so the file is read on the UI
                                        // thread before start.
                                        player.prepare();
                                        player.setVolume(0.8f, 0.8f);
                                        player.start();
                                        voiceAnimation.start();
                                        prevView.setClickable(true);
                                    }

                                } else {
                                    // The old player is released and replaced even when idle,
                                    // because setDataSource is valid only on a fresh or reset
                                    // player.
                                    if (player != null) {
                                        player.release();
                                        player = new MediaPlayer();
                                    }


                                    currentAnimation = voiceAnimation;
                                    currentView = v;
                                    prevAnimation = currentAnimation;
                                    prevView = currentView;

                                    player.setDataSource(voice);
                                    player.prepare();
                                    player.setVolume(0.8f, 0.8f);
                                    player.start();
                                    voiceAnimation.start();
                                }
                            } catch (IOException e) {
                                // A missing or unreadable file lands here; the bubble is made
                                // clickable again so the user can retry.
                                e.printStackTrace();
                                v.setClickable(true);
                            }

                            final AnimationDrawable voiceAnimation1 = voiceAnimation;
                            // The listener is attached to whichever player is current after the
                            // branch above. On completion it resets this tap's animation to its
                            // first frame and re-enables the bubble.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    voiceAnimation1.stop();
                                    //停止后回到第一帧
                                    voiceAnimation1.selectDrawable(0);
                                    v.setClickable(true);
                                }
                            });

                        }
                    });

                } else if (messagetype.equals("5")) {
                    //位置

                    voiceTime.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    content.setVisibility(View.GONE);
                    location.setVisibility(View.VISIBLE);
                    location.setOnLongClickListener(new MessageLongClickListener(context, messages, position));

                    // The label shows only the text after the last comma, while the click reads
                    // the description from after the second comma. Example: "1.0,2.0,A,B" shows
                    // "B" but passes "A,B".
                    String locationstring = contentstring;

                    locationstring = locationstring.substring(locationstring.lastIndexOf(",") + 1);

                    locationText.setText(locationstring);

                    // The full raw string is kept in the tag so the click can split it into
                    // coordinates and a description.
                    location.setTag(contentstring);

                    location.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String location = (String) v.getTag();

                            String latstring, lonstring, descstring;
                            // The location content is read as "lat,lon,desc". It needs at least
                            // two commas and numeric first and second fields for the parses below.
                            latstring = location.substring(0, location.indexOf(","));
                            // lonEnd is the second comma. Example: "30.5,114.3,Some Street" gives
                            // lat 30.5, lon 114.3 and desc "Some Street".
                            int lonEnd = location.indexOf(",", location.indexOf(",") + 1);
                            lonstring = location.substring(location.indexOf(",") + 1, lonEnd);
                            descstring = location.substring(lonEnd + 1);
                            Intent intent = new Intent(context, ChatLocation.class);

                            // Coordinates are sent as doubles and the description as a string to
                            // the map activity.
                            intent.putExtra("lat", Double.parseDouble(latstring));
                            intent.putExtra("lon", Double.parseDouble(lonstring));
                            intent.putExtra("desc", descstring);
                            context.startActivity(intent);

                        }
                    });

                }
            } else {
                //自己
                background.setBackgroundResource(R.drawable.chatto_bg);

                //文本
                if (messagetype.equals("1")) {

                    // This branch matches the incoming one except for the outgoing bubble
                    // background; it is kept separate.
                    voiceTime.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    voiceLayout.setVisibility(View.GONE);
                    location.setVisibility(View.GONE);
                    //消息长按事件
                    content.setOnLongClickListener(new MessageLongClickListener(context, messages, position));


                    try {
                        // Null or blank text is cleared so a recycled row shows nothing stale.
                        if (TextUtils.isEmpty(contentstring) || contentstring.trim().equals("")) {
                            content.setText("");
                        } else {
                            SpannableString spannableString = ExpressionUtil.getExpressionString(this.context,
                                    contentstring, "/W[0-9]{3,}+/");
                            //处理字符串中的URL
                            UrlTools.getUrlPoint(spannableString);
                            content.setText(spannableString);
                            //  支持URL点击
                            content.setMovementMethod(LinkMovementMethod.getInstance());

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (messagetype.equals("2")) {
                    //表情
                    background.setBackgroundDrawable(null);
                    content.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    voiceTime.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    location.setVisibility(View.GONE);
                    image.setOnClickListener(null);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.dip2px(100), ScreenUtil.dip2px(100));
                    image.setLayoutParams(params);
                    int emojicon = ExpressionUtil.getDrawableId(this.context, contentstring, "/gif[0-9]{3,}+/");
                    // -1 means the token matched no drawable, so no image is set.
                    if (emojicon != -1) {
                        GifDrawable gifDrawable = null;
                        gifDrawable = new GifDrawable(this.context.getResources(), emojicon);
                        if (gifDrawable != null) {
                            image.setImageDrawable(gifDrawable);
                        }
                    }


                } else if (messagetype.equals("3")) {
                    //图片
                    content.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    voiceTime.setVisibility(View.GONE);
                    location.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    // Resets the size, since a recycled view may hold the 100 dp emoticon size.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    image.setLayoutParams(params);

                    image.setOnLongClickListener(new MessageLongClickListener(context, messages, position));
                    // A cache miss or a cleared soft reference leads to a fresh thumbnail decode,
                    // which is cached again.
                    Bitmap bitmap = getCachedBitmap(contentstring);
                    // 如果本地没有缓存就去本地加载
                    if (bitmap == null) {
                        bitmap = loadThumbnail(contentstring);

                    }

                    image.setImageBitmap(bitmap);
                    // The full content JSON in the tag gives the click access to both "imgUrl" and
                    // "msg".
                    image.setTag(message.getContent());
                    image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same selection as the incoming branch: a non-empty "imgUrl" wins,
                            // otherwise "msg"; a JSON error leaves img null and index 0.
                            String img = null;
                            try {
                                JSONObject json = new JSONObject((String) v.getTag());
                                if (json.has("imgUrl") && !TextUtils.isEmpty(json.getString("imgUrl"))) {
                                    img = json.getString("imgUrl");
                                } else {
                                    img = json.getString("msg");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //查询这次聊天会话所有的图片集合
                            ArrayList<ChatImageEntity> images = new ArrayList<ChatImageEntity>();
                            // Builds the conversation's image list in list order, skipping entries
                            // whose content is not valid JSON.
                            for (int i = 0; i < messages.size(); i++) {
                                if (messages.get(i).getContent() != null
                                        && messages.get(i).getMessageType() == 3) {
                                    try {
                                        JSONObject json = new JSONObject(messages.get(i).getContent());
                                        ChatImageEntity entity = new ChatImageEntity();
                                        if (json.has("imgUrl") && !TextUtils.isEmpty(json.getString("imgUrl"))) {
                                            entity.setImgUrl(json.getString("imgUrl"));
                                        }
                                        if (json.has("msg") && !TextUtils.isEmpty(json.getString("msg"))) {
                                            entity.setSavePath(json.getString("msg"));
                                        }
                                        images.add(entity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                //图片列表object  备注  :msg 字段是本地图片地址 imgUrl是远程图片地址
                            }
                            // Uses the last match; for example, if images two and three share a
                            // path, index becomes 2.
                            int index = 0;
                            for (int i = 0; i < images.size(); i++) {
                                if (img != null && (img.equals(images.get(i).getImgUrl()) || img.equals(images.get(i).getSavePath()))) {
                                    index = i;
                                }
                            }

                            Intent intent = new Intent(context, Chat_CheckImg_Vp.class);

                            intent.putExtra("position", index);
                            intent.putExtra("images", images);
                            context.startActivity(intent);
                        }
                    });

                } else if (messagetype.equals("4")) {
                    //音频
                    image.setVisibility(View.GONE);
                    content.setVisibility(View.GONE);
                    location.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.VISIBLE);
                    voiceTime.setVisibility(View.VISIBLE);
                    voiceLayout.setVisibility(View.VISIBLE);
                    voiceLayout.setOnLongClickListener(new MessageLongClickListener(context, messages, position));

                    // A duration of 0 means no local file was found; the bubble then takes the
                    // minimum width and hides its label.
                    int time = VoiceUtil.getDuration(context, contentstring);
                    if (time == 0) {
                        voiceTime.setVisibility(View.GONE);
                        //若不存在本地，长度和一般一样大小
                        voiceLayout.setLayoutParams(new FrameLayout.LayoutParams(minVoiceWidth, voiceHeight));
                    } else {
                        voiceTime.setText((time / 1000) + " s");
                        // Example: a 4000 ms clip with pixelsPerSecond 15 adds 60 pixels to the
                        // minimum width, capped at maxVoiceWidth.
                        int voiceWidth = time * pixelsPerSecond / 1000;
                        voiceWidth += minVoiceWidth;
                        if (voiceWidth > maxVoiceWidth) {
                            voiceWidth = maxVoiceWidth;
                        }

                        voiceLayout.setLayoutParams(new FrameLayout.LayoutParams(voiceWidth, voiceHeight));
                    }
                    voiceLayout.setTag(contentstring);
                    voiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            //设置不可点击，防止二次被点击
                            v.setClickable(false);
                            // 播放动画
                            AnimationDrawable voiceAnimation;
                            // isIncoming is false in this branch, so the right-side icon is
                            // animated.
                            if (isIncoming) {
                                voiceAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.chatfrom_voice);
                                ((ImageView) v.findViewById(R.id.left_iv_voice)).setImageDrawable(voiceAnimation);
                            } else {
                                voiceAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.chatto_voice);
                                ((ImageView) v.findViewById(R.id.right_iv_voice)).setImageDrawable(voiceAnimation);
                            }

                            try {
                                String voice = (String) v.getTag();

                                // Same three-way handling as the incoming branch, sharing the
                                // player and current/prev fields, so a tap on either side stops
                                // the other side's clip.
                                if (player.isPlaying()) {
                                    if (currentView == v) {
                                        currentAnimation.stop();
                                        //停止后回到第一帧
                                        currentAnimation.selectDrawable(0);
                                        player.stop();
                                        player.release();
                                        player = new MediaPlayer();
                                        currentView.setClickable(true);
                                    } else {
                                        prevAnimation.stop();
                                        //停止后回到第一帧
                                        prevAnimation.selectDrawable(0);
                                        player.stop();
                                        player.release();
                                        player = new MediaPlayer();

                                        prevView.setClickable(true);
                                        currentAnimation = voiceAnimation;
                                        currentView = v;
                                        prevAnimation = currentAnimation;
                                        prevView = currentView;
                                        player.setDataSource(voice);
                                        player.prepare();
                                        player.setVolume(0.8f, 0.8f);
                                        player.start();
                                        voiceAnimation.start();
                                        prevView.setClickable(true);
                                    }

                                } else {
                                    // A fresh player is needed before setDataSource.
                                    if (player != null) {
                                        player.release();
                                        player = new MediaPlayer();
                                    }


                                    currentAnimation = voiceAnimation;
                                    currentView = v;
                                    prevAnimation = currentAnimation;
                                    prevView = currentView;

                                    // prepare blocks until the file is ready, then playback starts
                                    // at 0.8 volume on both channels.
                                    player.setDataSource(voice);
                                    player.prepare();
                                    player.setVolume(0.8f, 0.8f);
                                    player.start();
                                    voiceAnimation.start();
                                }
                            } catch (IOException e) {
                                // On a file error the bubble becomes clickable again.
                                e.printStackTrace();
                                v.setClickable(true);
                            }

                            final AnimationDrawable voiceAnimation1 = voiceAnimation;
                            // Completion resets this tap's animation to frame 0 and makes the
                            // bubble tappable again.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    voiceAnimation1.stop();
                                    //停止后回到第一帧
                                    voiceAnimation1.selectDrawable(0);
                                    v.setClickable(true);
                                }
                            });
                        }
                    });

                } else if (messagetype.equals("5")) {
                    //位置

                    voiceTime.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    content.setVisibility(View.GONE);
                    location.setVisibility(View.VISIBLE);
                    location.setOnLongClickListener(new MessageLongClickListener(context, messages, position));

                    String locationstring = contentstring;

                    // The label keeps only the text after the last comma.
                    locationstring = locationstring.substring(locationstring.lastIndexOf(",") + 1);

                    locationText.setText(locationstring);

                    location.setTag(contentstring);

                    location.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            String location = (String) v.getTag();

                            String latstring, lonstring, descstring;
                            // Same parse as the incoming branch: first field is latitude, second
                            // is longitude, the rest is the description. Example: "1.0,2.0,Park"
                            // gives 1.0, 2.0 and "Park"; non-numeric fields make parseDouble
                            // throw.
                            latstring = location.substring(0, location.indexOf(","));
                            int lonEnd = location.indexOf(",", location.indexOf(",") + 1);
                            lonstring = location.substring(location.indexOf(",") + 1, lonEnd);
                            descstring = location.substring(lonEnd + 1);
                            Intent intent = new Intent(context, ChatLocation.class);

                            intent.putExtra("lat", Double.parseDouble(latstring));
                            intent.putExtra("lon", Double.parseDouble(lonstring));
                            intent.putExtra("desc", descstring);
                            context.startActivity(intent);

                        }
                    });

                }

            }
        } catch (Exception ee) {
            ee.printStackTrace();

        }

    }

    /**
     * Returns null both when the url was never cached and when its soft reference has been
     * cleared, so callers treat the two alike and reload.
     */
    public Bitmap getCachedBitmap(String url) {
        Bitmap bitmap = null;
        SoftReference<Bitmap> ref = bitmapCache.get(url);

        if (ref == null)
            return null;

        bitmap = ref.get();
        if (bitmap != null) {
            return bitmap;
        }
        return null;
    }

    // 长按说明对话框
    private class MessageLongClickListener implements View.OnLongClickListener {

        /**
         * The position is captured when the row is bound; delete calls notifyDataSetChanged, which
         * rebinds rows with new listeners holding current positions.
         */
        private int position;
        private Context context;
        private List<IM_DiscussionMsgItem> messages;

        MessageLongClickListener(Context context, List<IM_DiscussionMsgItem> messages, int position) {
            this.context = context;
            this.position = position;
            this.messages = messages;
        }

        @Override
        public boolean onLongClick(View v) {
            // Delete is always offered; copy is added only when the message at the captured
            // position is text (type 1). The bounds check guards only this choice, not the actions
            // below.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String[] strings = new String[]{"删除消息"};
            if (messages != null) {
                if (position < messages.size()) {
                    if (("" + messages.get(position).getMessageType()).equals("1")) {
                        strings = new String[]{"删除消息", "复制内容"};
                    }
                }
            }
            builder.setItems(strings, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        case 0:
                            //删除该行消息,并且删除聊天记录
                            if (ChatRecordChecker.deleteRecord(messages.get(position).getTime(), userId)) {
                                if (position == messages.size() - 1) {
                                }
                                messages.remove(position);
                                ChatMessageAdapter.this.notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                            }

                            break;
                        case 1:
                            //复制

                            try {
                                // Copies the "msg" field, which for text messages is the plain
                                // text before any emoticon or URL spans are applied.
                                IM_DiscussionMsgItem message = messages.get(position);
                                String capabilitysend = new JSONObject(
                                        message.getContent())
                                        .getString("msg");
                                TelephoneUtil.copy(capabilitysend, context);
                                MyToast.showToast(context, "复制成功");

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Invalid content JSON or a missing "msg" field shows a copy
                                // failure toast.
                                MyToast.showToast(context, "复制失败");
                            }


                            break;
                        default:
                            break;
                    }
                }
            });
            builder.create().show();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

    }

    // 列表项的视图缓存
    public static class ViewHolder2 {

        /**
         * One holder per inflated row caches both halves' views, so findViewById runs only when a
         * row is inflated; leftTime is the shared time header.
         */
        public RelativeLayout leftLayout;
        public RelativeLayout rightLayout;

        public TextView leftTime, leftName, leftContent, leftVoiceTime, leftLocationText;
        public FrameLayout leftContentFrame, leftLocationLayout;
        public LinearLayout leftVoiceLayout;
        public ImageView leftAvatar, leftImage, leftVoiceIcon;

        public TextView rightName, rightContent, rightVoiceTime, rightLocationText;
        public FrameLayout rightContentFrame, rightLocationLayout;
        public LinearLayout rightVoiceLayout;
        public ImageView rightAvatar, rightImage, rightVoiceIcon;
    }

}
