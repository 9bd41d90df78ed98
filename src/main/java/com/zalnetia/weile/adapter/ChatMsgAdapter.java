/*
 * Binds a list of chat messages to rows of one layout that holds a left half for messages shown on
 * the left and a right half for the current user's own messages, and fills the chosen half with
 * text, an animated sticker, an image, a voice clip, a location or a card. getView decides the
 * side and whether to show a timestamp, then hands the half's views to bindContent, which parses
 * the message's JSON content, shows only the matching child views and installs click and
 * long-click handlers. One MediaPlayer and the current/last drawable and view fields are shared by
 * all rows, and the voice click handler stops a running clip before it starts another. Local image
 * thumbnails are kept in a map of soft references keyed by file path, and a long press offers
 * delete, which removes the item from the shared list, and copy for text.
 */
package com.zalnetia.weile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import com.zalnetia.weile.activity.IMChatMsgDetailActivity;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.UserMessageMoreSet;
import com.zalnetia.weile.activity.leshop.LeShopChainDetailActivity;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.ChatImageEntity;
import com.zalnetia.weile.entity.IM_ChatItem;
import com.zalnetia.weile.im.storage.ChatHistoryDao;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.system.DeviceConfig;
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
 * Rows map one-to-one onto the messages list passed to the constructor; the reference is stored,
 * not copied, so a delete from the long-press dialog removes the item from the caller's list as
 * well.
 */
public class ChatMsgAdapter extends NullSafeBaseAdapter {

    private LayoutInflater inflater;
    private List<IM_ChatItem> messages;
    private Context context;
    private String avatarUrl;
    private String memberId;
    private MediaPlayer mediaPlayer;
    /**
     * Voice bubble width grows by this many pixels per second of clip length, on top of
     * LEFT_MIN_WIDTH, and is capped at LEFT_MAX_WIDTH.
     */
    private final int WIDTH_DELTA = ScreenUtil.dip2px(5); // 每秒增加多少像素
    private final int LEFT_MIN_WIDTH = ScreenUtil.dip2px(60);
    /**
     * Two thirds of the screen width, computed in integer math with the division first, e.g. 1080
     * / 3 * 2 = 720 pixels.
     */
    private final int LEFT_MAX_WIDTH = ScreenUtil.getScreenWidth(WeiLeApplication.instance) / 3 * 2;
    /**
     * Fixed height of every voice bubble, whatever its width.
     */
    private final int HEIGHT = ScreenUtil.dip2px(45);
    /**
     * Taken once when the adapter is built; each timestamp label is computed against this moment,
     * so relative labels do not move on while the adapter lives.
     */
    private long baseTimeSeconds;
    /**
     * Soft references let the system clear bitmaps under memory pressure; a cleared entry reads as
     * null and the thumbnail is then decoded again. Keys are never removed.
     */
    private Map<String, SoftReference<Bitmap>> thumbnailCache;

    public ChatMsgAdapter(Context context, List<IM_ChatItem> messages, String memberid,String avatarUrl) {
        this.context = context;
        this.messages = messages;
        this.avatarUrl = avatarUrl;
        inflater = LayoutInflater.from(context);
        this.memberId = memberid;
        // The player is replaced by a new instance after every stop and release, so code that uses
        // this field always gets an object that has not been released.
        mediaPlayer = new MediaPlayer();
        baseTimeSeconds = System.currentTimeMillis() / 1000;
        thumbnailCache = new HashMap<String, SoftReference<Bitmap>>(); //初始化图片缩略图的内存缓存对象
    }

    /**
     * Decodes a thumbnail bounded to 180 by 180 from a local file and caches it under the path.
     * When decoding fails the default picture is cached under that path instead, so the same row
     * keeps the fallback until the soft reference is cleared.
     */
    public Bitmap loadThumbnail(String savePath) {
        Bitmap b = ImageUtil.getThumbnailBitmap(savePath, 180, 180);
        if (b == null) { //若本地未能转换sd卡中的原图为缩略图，则采用默认图片。
            b = BitmapFactory.decodeResource(context.getResources(), R.drawable.non_pic_defaults);
        }

        //将sd卡转换后的缩略图，放到内存缓存中。
        SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(b);
        thumbnailCache.put(savePath, bitmap);

        return b;
    }

    /**
     * Halts the current voice clip only when the player is playing: it resets the animation to its
     * first frame, makes the bubble clickable again and swaps in a fresh player, so the next voice
     * click takes the not-playing branch.
     */
    public void stopPlaying() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                lastDrawable = currentDrawable;
                lastView = currentView;
                if (lastDrawable != null) {
                    lastDrawable.stop();
                }
                lastDrawable.selectDrawable(0);
                if (lastView != null)
                    lastView.setClickable(true);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }
        }
    }

    /**
     * Fills one half of a row for a single message. Because row views are recycled, each type
     * branch sets the visibility of every sibling view; a view left visible by an earlier message
     * of another type would otherwise still show. tag is the message's index in datas, and isLeft
     * selects the bubble background and the voice animation.
     */
    public void bindContent(final FrameLayout mainFrame, final TextView chatContent, final TextView voiceTime,
                            final LinearLayout voiceLayout, ImageView sendImage, final ImageView voiceIcon, FrameLayout locationLayout, TextView locationText, RelativeLayout cardLayout,
                            String messageType, final IM_ChatItem imChatMsg, final Context hostContext, final List<IM_ChatItem> datas, final int tag, final boolean isLeft) {
        try {
            // The content must be JSON with a "msg" field; if parsing or that lookup fails, the
            // outer catch only logs, and the row keeps whatever the recycled views last showed,
            // background included.
            JSONObject jobj = new JSONObject(imChatMsg.getContent());
            String value = jobj.getString("msg");
            if (isLeft)
                mainFrame.setBackgroundResource(R.drawable.chatfrom_bg);
            else
                mainFrame.setBackgroundResource(R.drawable.chatto_bg);
            // The type arrives as a string; a type other than "1" to "6" gets only the bubble
            // background, and its child views keep their earlier state.
            if (messageType.equals("1")) { // 如果是文字
                voiceTime.setVisibility(View.GONE);
                if (cardLayout != null) {
                    cardLayout.setVisibility(View.GONE);
                }
                sendImage.setVisibility(View.GONE);
                chatContent.setVisibility(View.VISIBLE);
                voiceLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                // The listener captures the shared list and this row's index, so the dialog acts
                // on the item at that index when it is pressed.
                chatContent.setOnLongClickListener(new MessageLongClickListener(hostContext, datas, tag));
                try {
                    // Blank or whitespace-only text clears the view, so text from a recycled row
                    // does not linger.
                    if (TextUtils.isEmpty(value) || value.trim().equals("")) {
                        chatContent.setText("");
                    } else {
                        // Matches tokens made of a slash, "W", three or more digits and a closing
                        // slash, such as "/W123/"; ExpressionUtil turns the matches into spans
                        // within the text.
                        String regex = "/W[0-9]{3,}+/";
                        SpannableString spannableString = ExpressionUtil.getExpressionString(context,
                                value, regex);
                        UrlTools.getUrlPoint(spannableString); //添加url点击事件处理
                        chatContent.setText(spannableString);
                        // Without LinkMovementMethod, clickable spans in a TextView do not receive
                        // touches, so the link spans would not respond.
                        chatContent.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (messageType.equals("2")) {// 如果是表情
                // Sticker messages are drawn without a chat bubble, so the background set just
                // above is removed again.
                mainFrame.setBackgroundDrawable(null);
                chatContent.setVisibility(View.GONE);
                sendImage.setVisibility(View.VISIBLE);
                voiceTime.setVisibility(View.GONE);

                voiceLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                if (cardLayout != null) {
                    cardLayout.setVisibility(View.GONE);
                }
                // Stickers get a fixed 100dp square; the image branch sets WRAP_CONTENT again
                // because the same ImageView is reused across message types.
                sendImage.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.
                        dip2px(100), ScreenUtil.dip2px(100)));

                // Clears any click listener a recycled image row left on this view, so tapping a
                // sticker does not open the image viewer.
                sendImage.setOnClickListener(null);
                String regex = "/gif[0-9]{3,}+/";
                // A sticker token in "msg" is mapped to a drawable resource id, with -1 meaning no
                // match, in which case no drawable is set here.
                int drawableId = ExpressionUtil.getDrawableId(context, value, regex);
                if (drawableId != -1) {
                    GifDrawable gifFromResource = null;
                    try {
                        // GifDrawable decodes the animated GIF from the resource and plays it in
                        // the ImageView; a missing resource or a read failure is only logged.
                        gifFromResource = new GifDrawable(context.getResources(), drawableId);

                        if (gifFromResource != null) {
                            sendImage.setImageDrawable(gifFromResource);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } else if (messageType.equals("3")) {// 如果是图片
                chatContent.setVisibility(View.GONE);
                sendImage.setVisibility(View.VISIBLE);
                voiceTime.setVisibility(View.GONE);

                voiceLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                if (cardLayout != null) {
                    cardLayout.setVisibility(View.GONE);
                }
                // Undoes the fixed sticker size, since this ImageView may have been used for a
                // sticker before.
                sendImage.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                sendImage.setOnLongClickListener(new MessageLongClickListener(hostContext, datas, tag));
                // Values containing an http or https prefix are loaded by ImageLoaderHelper;
                // anything else is treated as a local file path and served from the soft cache,
                // decoding it on a miss.
                if (value.contains("http://") || value.contains("https://")) {
                    ImageLoaderHelper.displayImage(value, sendImage);
                } else {
                    Bitmap bitmap = getCachedThumbnail(value);
                    if (bitmap == null) {
                        bitmap = loadThumbnail(value);
                    }

                    sendImage.setImageBitmap(bitmap);

                }
                // The whole JSON content is kept on the view so the click handler can read
                // "imgUrl" as well as "msg" when tapped.
                sendImage.setTag(imChatMsg.getContent());
                sendImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tapped image is identified by "imgUrl" when present and non-empty,
                        // otherwise by "msg"; if parsing fails urlStr stays null and the viewer
                        // opens at the first image.
                        String urlStr = null;
                        try {
                            JSONObject jsonObject = new JSONObject((String) v.getTag());
                            if (jsonObject.has("imgUrl") && !TextUtils.isEmpty(jsonObject.getString("imgUrl")))
                                urlStr = jsonObject.getString("imgUrl");
                            else
                                urlStr = jsonObject.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int position = 0;
                        ArrayList<ChatImageEntity> images = new ArrayList<ChatImageEntity>();
                        // Builds the gallery from every message of type 3 in list order; each
                        // entry carries its remote URL, its local path, or both, and items whose
                        // content is not valid JSON are skipped.
                        for (int i = 0; i < datas.size(); i++) {
                            if (datas.get(i).getContent() != null && datas.get(i).getMessageType() == 3) {
                                try {
                                    JSONObject jsonObject = new JSONObject(datas.get(i).getContent());
                                    ChatImageEntity imgentity = new ChatImageEntity();
                                    if (jsonObject.has("imgUrl") && !TextUtils.isEmpty(jsonObject.getString("imgUrl")))
                                        imgentity.setImgUrl(jsonObject.getString("imgUrl"));
                                    if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg")))
                                        imgentity.setSavePath(jsonObject.getString("msg"));
                                    images.add(imgentity);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        // There is no break, so when several entries match, the last one wins;
                        // e.g. for entries [A, B, A] and a tap on A the viewer opens at index 2,
                        // and with no match it opens at 0.
                        for (int i = 0; i < images.size(); i++) {
                            if (!TextUtils.isEmpty(images.get(i).getImgUrl()) && images.get(i).getImgUrl().equals(urlStr)) {
                                position = i;
                            }
                            if (!TextUtils.isEmpty(images.get(i).getSavePath()) && images.get(i).getSavePath().equals(urlStr)) {
                                position = i;
                            }
                        }

                        Intent intent = new Intent(hostContext,
                                Chat_CheckImg_Vp.class);
                        intent.putExtra("position", position);
                        // An ArrayList is passed through the Serializable overload of putExtra, so
                        // every ChatImageEntity in it must be serializable for the activity to
                        // start.
                        intent.putExtra("images", images);
                        hostContext.startActivity(intent);
                    }
                });
            } else if (messageType.equals("4")) {// 如果是声音
                sendImage.setVisibility(View.GONE);
                // The voice row shows the icon, the layout and the duration label; the label is
                // hidden again below when the duration is zero.
                voiceIcon.setVisibility(View.VISIBLE);
                chatContent.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.VISIBLE);
                voiceTime.setVisibility(View.VISIBLE);
                voiceLayout.setVisibility(View.VISIBLE);
                if (cardLayout != null) {
                    cardLayout.setVisibility(View.GONE);
                }
                voiceLayout.setOnLongClickListener(new MessageLongClickListener(hostContext, datas, tag));
                // The duration is treated as milliseconds: it is divided by 1000 for the label and
                // for the width growth.
                int time = VoiceUtil.getDuration(hostContext, value);
                // A clip of zero length gets the minimum width and no label.
                if (time == 0) {
                    voiceTime.setVisibility(View.GONE);
                    voiceLayout.setLayoutParams(new FrameLayout.LayoutParams(LEFT_MIN_WIDTH, HEIGHT));
                } else {
                    voiceTime.setText(time / 1000 + " s");
                    // Multiplying before dividing keeps part-seconds, e.g. with WIDTH_DELTA of 10
                    // pixels and LEFT_MIN_WIDTH of 120 a clip of 12500 ms gives 12500 * 10 / 1000
                    // + 120 = 245 pixels, while the label reads "12 s".
                    int width = time * WIDTH_DELTA / 1000 + LEFT_MIN_WIDTH;
                    if (width > LEFT_MAX_WIDTH) {
                        width = LEFT_MAX_WIDTH;
                    }

                    voiceLayout.setLayoutParams(new FrameLayout.LayoutParams(width, HEIGHT));
                }
                // The tag carries the file path later handed to MediaPlayer.setDataSource.
                voiceLayout.setTag(value);
                voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The bubble is disabled while it plays and enabled again when the clip
                        // completes, when loading fails, or when playback is stopped.
                        v.setClickable(false);

                        final AnimationDrawable drawable;
                        // A new animation drawable is loaded on each click; left and right rows
                        // use different animations and different icon ids inside the bubble.
                        if (isLeft) {

                            drawable = (AnimationDrawable) hostContext.getResources().getDrawable(R.drawable.chatfrom_voice);
                            ImageView iv_chat_voice = (ImageView) v.findViewById(R.id.left_iv_voice);

                            iv_chat_voice.setImageDrawable(drawable);
                        } else {

                            drawable = (AnimationDrawable) hostContext.getResources().getDrawable(R.drawable.chatto_voice);
                            ImageView iv_chat_voice = (ImageView) v.findViewById(R.id.right_iv_voice);
                            iv_chat_voice.setImageDrawable(drawable);

                        }

                        try {
                            String path = (String) v.getTag();
                            // Three cases: this bubble is already playing, which stops it as a
                            // toggle; another bubble is playing, which stops that one and starts
                            // this one; nothing is playing, which starts this one.
                            if (mediaPlayer.isPlaying()) {
                                if (currentView == v) {
                                    drawable.stop();
                                    drawable.selectDrawable(0);

                                    // currentDrawable is the animation started by the earlier
                                    // click, a different object from the drawable just loaded, so
                                    // both are reset to their first frame.
                                    currentDrawable.stop();
                                    currentDrawable.selectDrawable(0);
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = new MediaPlayer();
                                    currentView.setClickable(true);
                                } else {
                                    lastDrawable.stop();
                                    lastDrawable.selectDrawable(0);
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = new MediaPlayer();
                                    lastView.setClickable(true);
                                    currentDrawable = drawable;
                                    currentView = v;
                                    // After a start, last and current refer to the same drawable
                                    // and view; stopPlaying and the other-bubble branch read the
                                    // last pair to stop what is running.
                                    lastDrawable = currentDrawable;
                                    lastView = currentView;
                                    mediaPlayer.setDataSource(path);
                                    // prepare loads the clip synchronously; an IOException from
                                    // here or setDataSource is caught below and makes the view
                                    // clickable again.
                                    mediaPlayer.prepare();
                                    mediaPlayer.setVolume(0.8f, 0.8f);
                                    mediaPlayer.start();
                                    drawable.start();
                                    // lastView is v at this point, so this bubble is clickable
                                    // again right away and a second tap reaches the toggle-off
                                    // branch.
                                    lastView.setClickable(true);
                                }

                            } else {
                                // MediaPlayer accepts setDataSource only in its idle state, so a
                                // player that already finished a clip is released and replaced
                                // before the new source is set.
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = new MediaPlayer();
                                }
                                currentDrawable = drawable;
                                currentView = v;
                                lastDrawable = currentDrawable;
                                lastView = currentView;
                                mediaPlayer.setDataSource(path);
                                mediaPlayer.prepare();
                                mediaPlayer.setVolume(0.8f, 0.8f);
                                mediaPlayer.start();
                                drawable.start();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            v.setClickable(true);
                        }


                        // The listener goes on whichever player is current after the branch; in
                        // the toggle-off case that is a fresh idle player, so it does not fire for
                        // this tap. On completion the animation returns to its first frame and the
                        // bubble becomes clickable.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                drawable.stop();
                                drawable.selectDrawable(0);
                                v.setClickable(true);
                            }
                        });

                    }
                });

            } else if (messageType.equals("5")) {// 如果是位置
                voiceTime.setVisibility(View.GONE);
                sendImage.setVisibility(View.GONE);
                chatContent.setVisibility(View.GONE);
                locationLayout.setVisibility(View.VISIBLE);
                voiceLayout.setVisibility(View.GONE);
                if (cardLayout != null) {
                    cardLayout.setVisibility(View.GONE);
                }
                locationLayout.setOnLongClickListener(new MessageLongClickListener(hostContext, datas, tag));
                // The value is "lat,lon,description"; the label shows only the text after the last
                // comma, e.g. "1.5,2.5,A, B" shows " B" while a tap passes "A, B" as the
                // description.
                locationText.setText(value.substring(value.lastIndexOf(",") + 1));
                locationLayout.setTag(value);

                locationLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String str = (String) v.getTag();
                        // lonEnd is the index of the second comma, so latitude is the text before
                        // the first comma, longitude the text between the first and second, and
                        // the description everything after the second.
                        String lat = str.substring(0, str.indexOf(","));
                        int lonEnd = str.indexOf(",", str.indexOf(",") + 1);
                        String lon = str.substring(str.indexOf(",") + 1, lonEnd);
                        String description = str.substring(lonEnd + 1);

                        // The adapter's context is used here; getView passes that same object as
                        // hostContext, so both open the map from the same host.
                        Intent intent = new Intent(context, ChatLocation.class);
                        intent.putExtra("lat", Double.parseDouble(lat));
                        intent.putExtra("lon", Double.parseDouble(lon));
                        intent.putExtra("desc", description);
                        context.startActivity(intent);
                    }
                });
            } else if (messageType.equals("6")) {// 如果是名片
                if (cardLayout != null) {
                    cardLayout.setVisibility(View.VISIBLE);
                }
                voiceTime.setVisibility(View.GONE);
                sendImage.setVisibility(View.GONE);
                chatContent.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.GONE);
                // The card's text and image views are found inside cardLayout, which each row has
                // only once and which both halves share.
                TextView textView = (TextView) cardLayout.findViewById(R.id.tv_card_detail);
                textView.setText(value);
                ImageView imageView = (ImageView) cardLayout.findViewById(R.id.iv_card_image);

                // The content is parsed again for the card fields; "imgUrl" and "linkUrl" are
                // required, and a missing one ends the binding through the outer catch.
                final JSONObject cardJson = new JSONObject(imChatMsg.getContent());
                ImageLoaderHelper.displayImage(cardJson.getString("imgUrl"), imageView);
                cardLayout.setTag(cardJson.getString("linkUrl"));

                cardLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(hostContext, IMChatMsgDetailActivity.class);
                            String url = (String) v.getTag();
                            // The session id and auth key are joined with "&" rather than "?", so
                            // they form query parameters only when linkUrl already contains a
                            // query.
                            url += "&" + "session=" + DeviceConfig.getSessionId();
                            url += "&" + "authkey=" + DeviceConfig.getAuthKey();
                            intent.putExtra("url", url);
                            // messageId and title are optional; the detail activity gets them only
                            // when the card JSON has them.
                            if (cardJson.has("messageId"))
                                intent.putExtra("messageId", cardJson.getString("messageId"));
                            if (cardJson.has("title"))
                                intent.putExtra("title", cardJson.getString("title"));
                            hostContext.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null both for a path never cached and for one whose bitmap the soft reference has
     * lost.
     */
    public Bitmap getCachedThumbnail(String fileNameKey) {
        SoftReference<Bitmap> softReference = thumbnailCache.get(fileNameKey);
        return softReference == null ? null : softReference.get();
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
        // The position itself serves as the id, so ids shift after a message is deleted.
        return position;
    }


    /**
     * One holder per inflated row, holding the views of both halves, since getView shows either
     * half on the same recycled view.
     */
    public static class ViewHolder2 {
        public RelativeLayout leftLayout;
        public RelativeLayout rightLayout;
        public TextView leftSendTime; // 消息间隔发送的时间显示
        public FrameLayout leftMainFrame; // 消息布局
        public TextView leftName;
        public ImageView leftAvatar;
        public TextView leftContent;
        public ImageView leftSendImage;
        public LinearLayout leftVoiceLayout;
        public ImageView leftVoiceIcon;
        public TextView leftVoiceTime;
        public FrameLayout leftLocationLayout;
        public TextView leftLocationText;
        /**
         * A single card layout serves both sides; bindContent receives it for left and right rows
         * alike.
         */
        public RelativeLayout cardLayout;
        public ImageView cardImage;
        public TextView cardDetail;

        public FrameLayout rightMainFrame; // 消息布局
        public TextView rightName;
        public ImageView rightAvatar;
        public TextView rightContent;
        public ImageView rightSendImage;
        public LinearLayout rightVoiceLayout;
        public ImageView rightVoiceIcon;
        public TextView rightVoiceTime;
        public FrameLayout rightLocationLayout;
        public TextView rightLocationText;
    }

    /**
     * Playback state shared by every row: current is the bubble and animation started most
     * recently, and last is set to the same pair right after a start.
     */
    private AnimationDrawable lastDrawable;
    private View lastView;
    private AnimationDrawable currentDrawable;
    private View currentView;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final IM_ChatItem imChatMsg = messages.get(position);
        // The gap defaults to 80000 ms, above the 50000 ms threshold, so the first row always
        // shows its timestamp.
        long time = 80000;
        if (position == 0) {
            time = 80000;
        } else {
            IM_ChatItem previousMsg = messages.get(position - 1);
            // Message times are in milliseconds, as the later t / 1000 conversion shows.
            time = imChatMsg.getTime() - previousMsg.getTime();
            if (imChatMsg.getSourceFromId().equals(previousMsg.getSourceFromId())) {

            }

        }

        boolean isLeft;
        // Messages sent by the logged-in member go on the right; all others go on the left.
        if (imChatMsg.getSourceFromId().equals((UserInfoManager.getUserInfo().memberId))) {
            isLeft = false;
        } else {
            isLeft = (true);
        }

        String messageType = imChatMsg.getMessageType() + "";
        // Messages with either of these codes are shown as cards whatever their stored type, and
        // the user's own cards are moved to the left side.
        if (imChatMsg.getCode().equals("10110107") || imChatMsg.getCode().equals("10100107")) {
            messageType = "6";
            if (imChatMsg.getSourceFromId().equals((UserInfoManager.getUserInfo().memberId))) {
                isLeft = true;
            }
        }

        ViewHolder2 h;
        if (convertView == null) {
            // Inflated without a parent, so the layout gets default layout params rather than
            // those of the list.
            convertView = inflater.inflate(R.layout.chatting_item_msg_text,
                    null);

            h = new ViewHolder2();

            h.leftLayout = (RelativeLayout) convertView.findViewById(R.id.left_layout);
            h.rightLayout = (RelativeLayout) convertView.findViewById(R.id.right_layout);

            h.leftSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            h.leftMainFrame = (FrameLayout) convertView.findViewById(R.id.fl_left_main);

            h.leftName = (TextView) convertView.findViewById(R.id.left_tv_name);
            h.leftContent = (TextView) convertView.findViewById(R.id.left_tv_chatcontent);
            h.leftVoiceLayout = (LinearLayout) convertView.findViewById(R.id.left_ll_voice_main);
            h.leftVoiceTime = (TextView) convertView.findViewById(R.id.left_tv_voice_time);
            h.leftSendImage = (ImageView) convertView.findViewById(R.id.left_iv_sendImage);
            h.leftAvatar = (ImageView) convertView.findViewById(R.id.left_iv_userhead);
            h.leftVoiceIcon = (ImageView) convertView.findViewById(R.id.left_iv_voice);
            h.leftLocationLayout = (FrameLayout) convertView.findViewById(R.id.left_location_layout);
            h.leftLocationText = (TextView) convertView.findViewById(R.id.left_tv_location);
            h.cardLayout = (RelativeLayout) convertView.findViewById(R.id.rl_card_link);
            h.cardImage = (ImageView) convertView.findViewById(R.id.iv_card_image);
            h.cardDetail = (TextView) convertView.findViewById(R.id.tv_card_detail);


            h.rightMainFrame = (FrameLayout) convertView.findViewById(R.id.fl_right_main);
            h.rightName = (TextView) convertView.findViewById(R.id.right_tv_name);
            h.rightContent = (TextView) convertView.findViewById(R.id.right_tv_chatcontent);
            h.rightVoiceLayout = (LinearLayout) convertView.findViewById(R.id.right_ll_voice_main);
            h.rightVoiceTime = (TextView) convertView.findViewById(R.id.right_tv_voice_time);
            h.rightSendImage = (ImageView) convertView.findViewById(R.id.right_iv_sendImage);
            h.rightAvatar = (ImageView) convertView.findViewById(R.id.right_iv_userhead);
            h.rightVoiceIcon = (ImageView) convertView.findViewById(R.id.right_iv_voice);
            h.rightLocationLayout = (FrameLayout) convertView.findViewById(R.id.right_location_layout);
            h.rightLocationText = (TextView) convertView.findViewById(R.id.right_tv_location);

            // The card width is set once when the row is inflated: screen width minus 120dp, e.g.
            // 1080 - 240 = 840 pixels on a density-2 screen.
            h.cardLayout.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(120), ViewGroup.LayoutParams.WRAP_CONTENT));

            convertView.setTag(h);
        } else {
            h = (ViewHolder2) convertView.getTag();
        }

        // 设置消息时间戳显示[首条消息、间隔超过50秒时显示]
        if (time > (5000 * 10)) {
            h.leftSendTime.setVisibility(View.VISIBLE);
            long t = Long.valueOf(imChatMsg.getTime());
            // DiffUtil gets the base time and the message time, both in seconds, plus the raw
            // millisecond value as a string.
            h.leftSendTime.setText(DiffUtil.dateDiff2(baseTimeSeconds, t / 1000, String.valueOf(imChatMsg.getTime())));
        } else {
            h.leftSendTime.setVisibility(View.GONE);
        }
        String memberName;
        try {
            // Left names come from "requestMemberName" in the content and default to null when it
            // is missing; the name view is hidden in both halves either way.
            if (isLeft) {
                JSONObject jsonObject = new JSONObject(imChatMsg.getContent());
                memberName = jsonObject.getString("requestMemberName");
            } else {
                memberName = UserInfoManager.getUserInfo().user_name;
            }
        } catch (JSONException e) {
            memberName = null;

            e.printStackTrace();
        }
        if (isLeft) {
            h.leftLayout.setVisibility(View.VISIBLE);
            h.rightLayout.setVisibility(View.GONE);
            h.leftName.setVisibility(View.GONE);
            h.leftName.setText(memberName);
            // The same avatarUrl from the constructor is used for every left row, with the default
            // avatar as placeholder or fallback.
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoaderHelper.displayStyledImage(avatarUrl, h.leftAvatar, R.drawable.default_avatar, ImageLoaderHelper.DisplayStyle.CircleBitmap);
            } else {
                h.leftAvatar.setImageResource(R.drawable.default_avatar);
            }

            h.leftAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both merchant fields must be present: type 1 opens the shop detail, 2 or 3
                    // the chain detail, and any other type opens nothing; when either field is
                    // missing, the friend detail for memberId opens instead.
                    String merchantid = null;
                    String merchanttype = null;
                    try {
                        merchantid = new JSONObject(imChatMsg.getContent()).getString("requestMerchantId");
                        merchanttype = new JSONObject(imChatMsg.getContent()).getString("requestMerchantType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (merchantid != null && merchanttype != null) {
                        Intent intent = null;
                        if (Integer.valueOf(merchanttype) == 1) {
                            intent = new Intent(context, LeShopDetailActivity.class);
                            intent.putExtra("merchantId", merchantid);
                        } else if (Integer.valueOf(merchanttype) == 2 || Integer.valueOf(merchanttype) == 3) {
                            intent = new Intent(context, LeShopChainDetailActivity.class);
                            intent.putExtra("chainMerchantId", merchantid);
                        }
                        if (intent != null)
                            context.startActivity(intent);
                    } else {

                        StatsManager.setEvent(EventName.FriendCircle_Chat_FriendDetail);
                        Intent intent = new Intent(context, FriendCircle_FriendDetail.class);
                        intent.putExtra("memberId", memberId);
                        context.startActivity(intent);
                    }
                }
            });

            // 设置消息内容[文本、图片、...]
            bindContent(h.leftMainFrame, h.leftContent, h.leftVoiceTime,
                    h.leftVoiceLayout, h.leftSendImage, h.leftVoiceIcon, h.leftLocationLayout, h.leftLocationText, h.cardLayout,
                    messageType, imChatMsg, context, messages, position, isLeft);
        } else {
            h.leftLayout.setVisibility(View.GONE);
            h.rightLayout.setVisibility(View.VISIBLE);
            h.rightName.setVisibility(View.GONE);
            h.rightName.setText(memberName);
            // Sex 0 selects the male placeholder and any other value the female one; when the user
            // has no avatar URL no image is set here.
            if (UserInfoManager.getUserInfo().user_sex == 0) {//0：男、1：女
                if (UserInfoManager.getUserInfo().user_image_mid_url != null)
                    ImageLoaderHelper.displayStyledImage(UserInfoManager.getUserInfo().user_image_mid_url, h.rightAvatar, R.drawable.default_male, ImageLoaderHelper.DisplayStyle.CircleBitmap);
            } else {
                if (UserInfoManager.getUserInfo().user_image_mid_url != null)
                    ImageLoaderHelper.displayStyledImage(UserInfoManager.getUserInfo().user_image_mid_url, h.rightAvatar, R.drawable.default_female, ImageLoaderHelper.DisplayStyle.CircleBitmap);
            }

            // 添加点击事件
            h.rightAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            UserMessageMoreSet.class);
                    // memberId is the value passed to the constructor, not the sender of this
                    // particular message.
                    intent.putExtra("memberId", memberId);
                    context.startActivity(intent);
                }
            });

            // 设置消息内容[文本、图片、...]
            bindContent(h.rightMainFrame, h.rightContent, h.rightVoiceTime,
                    h.rightVoiceLayout, h.rightSendImage, h.rightVoiceIcon, h.rightLocationLayout, h.rightLocationText, h.cardLayout,
                    messageType, imChatMsg, context, messages, position, isLeft);
        }

        return convertView;
    }

    /**
     * 微聊消息的长按事件监听类
     */
    private class MessageLongClickListener implements View.OnLongClickListener {

        /**
         * Fields shadow the adapter's context and messages; this listener uses the values captured
         * when it was created.
         */
        private Context context;
        private int position;
        private List<IM_ChatItem> messages;

        /**
         * The position is captured at bind time; getView runs again after each
         * notifyDataSetChanged, so the stored index is refreshed whenever rows are rebound.
         */
        MessageLongClickListener(Context context, List<IM_ChatItem> messages, int position) {
            this.context = context;
            this.position = position;
            this.messages = messages;
        }

        @Override
        public boolean onLongClick(View v) {

            String[] arrStr = null;
            String messageType = "";
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // An out-of-range index leaves the type empty, which yields a delete-only menu; only
            // text messages get the copy option.
            if (messages != null && position < messages.size()) {
                messageType = "" + messages.get(position).getMessageType();
            }
            if (messageType.equals("1")) {
                arrStr = new String[]{"删除消息", "复制内容"};
            } else {
                arrStr = new String[]{"删除消息"};
            }

            builder.setItems(arrStr, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // The stored message is looked up by its time together with memberId,
                            // so a time serves as the key within one conversation.
                            boolean isSuccess = ChatHistoryDao.deleteMessage(messages.get(position).getTime(), memberId);
                            if (isSuccess) {
                                if (position == messages.size() - 1) {
                                }
                                // The item is removed from the list shared with the adapter, then
                                // the list view is refreshed so indexes and listeners are rebound.
                                messages.remove(position);
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            try {
                                IM_ChatItem imChatItem = messages.get(position);
                                JSONObject jsonObject = new JSONObject(imChatItem.getContent());
                                // Copies the "msg" field of the content; a parse failure shows a
                                // failure toast instead.
                                TelephoneUtil.copy(jsonObject.getString("msg"), context);
                                MyToast.showToast(context, "复制成功");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MyToast.showToast(context, "复制失败");
                            }

                            break;
                    }
                }
            });
            builder.create().show();
            // Returning true consumes the long press, so no click fires after the dialog opens.
            return true;
        }

    }

}
