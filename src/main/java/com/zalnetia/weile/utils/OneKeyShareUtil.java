/*
 * Builds and opens ShareSDK share panels for coupons, ads, specialty goods, shops, QR-code images
 * and activity links, and reports completed shares to the server. Each share method makes a fresh
 * OnekeyShare and fills its title, links, text, comment, site and image. It then attaches
 * addShareButtonClickListener, which trims text to each platform's limits when a platform is
 * tapped, and finally calls show. For coupon, ad and shop shares, the completion callback maps the
 * platform name through getPlatShareType and calls shareMarketTicketInfo or shareAdClickInfo.
 * Those send an HTTP request, reset the WeiXinUtils singleton's type to 0 and post the outcome to
 * the caller's Handler. The logged-in member id from UserInfoManager and DeviceConfig.packagePath
 * are read on every share.
 */
package com.zalnetia.weile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_MyTrend__SendTrend;
import com.zalnetia.weile.activity.SendMyLink;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.AdShowDetailEntity;
import com.zalnetia.weile.entity.AdShowImageEntity;
import com.zalnetia.weile.entity.AnswerResult;
import com.zalnetia.weile.entity.LeShopDetailEntity;
import com.zalnetia.weile.entity.SpecialtyInformationEntity;
import com.zalnetia.weile.entity.allpeoplemarketing.MarketingDetail;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.secret.AESCrypto;
import com.zalnetia.weile.utils.system.FileUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class holds no mutable state, so every share call is independent
 * apart from the shared singletons it reads.
 */
public class OneKeyShareUtil {
    public static final String SHARE_URLTITLE = "微笑生活，快乐分享";
    public static final String SHARE_TITLEURL = "http://m.sharehost.example/";
    public static final String SHARE_SITENAME = "微乐";
    public static final String SHARE_SITEURL = "http://m.sharehost.example/";
    /**
     * Built once at class load from AppConfig.leShopHostPrefix; it ends in "?" so the URL-encoded
     * ciphertext from oneKeyShareLeShopInfo is appended directly as the whole query string.
     */
    private static final String SITE_LESHOP_ADDRESS = "http://"+ AppConfig.leShopHostPrefix+".sharehost.example/detail.html?";
    /**
     * Also ends in "?" so oneKeyShareSpecilalInfo can append its encrypted query directly.
     */
    private static final String SITE_SPECIAL_ADDRESS = "http://tc.sharehost.example/shop/goods-detail.html?";

    private static final String SHARE_DIMENSIONSTIP = "亲,我刚发现一款既可以赚钱,还能在线交友、网购的软件,很好玩,快来下载试试吧.";
    public OneKeyShareUtil() {
    }

    /**
     * The listener runs when the user taps a platform in the panel, before the share goes out, and
     * rewrites fields on the same oneKeyShare object, so the trimmed values are what that platform
     * receives.
     */
    public static void addShareButtonClickListener(final OnekeyShare oneKeyShare) {
        // 添加一个回调，当用户点击分享面板中的按钮的时候，回调方法会被调用
        oneKeyShare.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
            @Override
            public void onClick(View v, List<Object> saveVal) {
                // The first element of saveVal is the tapped platform object; a null or empty list
                // leaves every field untouched.
                if (saveVal != null && saveVal.size() > 0) {
                    Object platObj = saveVal.get(0);
                    if (platObj != null) {
                        // A null title, text or comment makes a trimming helper throw
                        // NullPointerException on length(); the empty catch swallows it, so the
                        // remaining fields for that platform keep their untrimmed values.
                        try {
                            if (platObj instanceof Wechat || platObj instanceof WechatMoments) { // 微信好友或朋友圈
                                // The WeChat check only shows a toast; the listener returns
                                // normally afterwards.
                                IWXAPI api = WXAPIFactory.createWXAPI(
                                        WeiLeApplication.instance,
                                        "YOUR_WECHAT_APP_ID");
                                // Both conditions are tested, so an installed WeChat too old to
                                // support the API gets the same toast as a missing one.
                                if (!api.isWXAppInstalled()
                                        || !api.isWXAppSupportAPI()) { // 如果系统没有安装微信
                                    Toast.makeText(WeiLeApplication.instance,
                                            "未安装微信，请先安装微信！",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            if (platObj instanceof Renren) { // 人人网
                                oneKeyShare.setTitle(getRenRenTitle(oneKeyShare.getTitle()));
                                oneKeyShare.setText(getRenRenText(oneKeyShare.getText()));
                                oneKeyShare.setComment(getRenRenComment(oneKeyShare.getComment()));
                            }
                            if (platObj instanceof QZone) { // QQ空间
                                oneKeyShare.setTitle(getQzoneTitle(oneKeyShare.getTitle()));
                                oneKeyShare.setText(getQzoneText(oneKeyShare.getText()));
                            }
                            if (platObj instanceof SinaWeibo) { // 新浪微博
                                // The text is cut so that, with the URL appended, the posted text
                                // stays within 140. For example, a 200-char text with a 30-char
                                // URL keeps 110 chars of text. The image URL is cleared, so the Weibo
                                // share carries no remote image.
                                oneKeyShare.setText(getSinaWeiboText(oneKeyShare.getText(), String.valueOf(oneKeyShare.getUrl())));
                                oneKeyShare.setImageUrl(null);
                            }

                            if (platObj instanceof QQ) { // QQ
                                oneKeyShare.setTitle(getQQTitle(oneKeyShare.getTitle()));
                                oneKeyShare.setText(getQQText(oneKeyShare.getText()));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

        });
    }

    //人人网标题不能超过30个字
    public static String getRenRenTitle(String oldTitle) {
        // Keeps the first 30 UTF-16 chars, so a 45-char title becomes its first 30; a title of 30
        // or fewer chars is returned as is.
        if(oldTitle.length() > 30) {
            oldTitle = oldTitle.substring(0,30);
        }
        return oldTitle;
    }

    //人人网内容不能超过200
    public static String getRenRenText(String oldText) {
        // A 250-char text is cut to 200; exactly 200 passes unchanged because the test is strictly
        // greater than.
        if(oldText.length() > 200) {
            oldText = oldText.substring(0,200);
        }
        return oldText;
    }

    //人人网评论不能超过500字
    public static String getRenRenComment(String oldComment) {
        // Same pattern with a 500-char cap; a null comment throws here, and the share-button
        // listener catches it.
        if(oldComment.length() > 500) {
            oldComment = oldComment.substring(0,500);
        }
        return oldComment;
    }

    //qq空间内容 不能超过600
    public static String getQzoneText(String oldText) {
        // QZone text keeps at most 600 chars; for example, 601 chars become 600.
        if(oldText.length() > 600) {
            oldText = oldText.substring(0,600);
        }
        return oldText;
    }

    //qq空间标题 不能超过200
    public static String getQzoneTitle(String oldTitle) {
        // QZone titles are cut to 200 chars, the same cap that Renren text uses.
        if(oldTitle.length() > 200) {
            oldTitle = oldTitle.substring(0,200);
        }
        return oldTitle;
    }

    //新浪微博内容连同链接不能超过140
    public static String getSinaWeiboText(String oldText, String url) {
        // Room for text is 140 minus the URL length, floored at 0. A 20-char text with a 30-char
        // URL has room 110, so it is kept whole and the result is 50 chars. A 150-char URL gives
        // room 0, drops the text entirely and returns the URL alone, still over 140.
        int room = Math.max(0, 140 - url.length());
        if(oldText.length() > room) {
            oldText = oldText.substring(0,room);
        }
        return oldText + url;
    }

    //QQ内容 不能超过40
    public static String getQQText(String oldText) {
        // QQ text keeps at most 40 chars, so a 41-char text loses its last character.
        if(oldText.length() > 40) {
            oldText = oldText.substring(0,40);
        }
        return oldText;
    }

    //QQ标题 不能超过30个字
    public static String getQQTitle(String oldTitle) {
        // QQ titles use the same 30-char cap as Renren titles.
        if(oldTitle.length() > 30) {
            oldTitle = oldTitle.substring(0,30);
        }
        return oldTitle;
    }

    /**
     * Error sends message 3 to the handler. A cancel also sends 3, except from SinaWeibo, which
     * sends nothing. Completion reports the share through shareMarketTicketInfo, which later posts
     * 4 or an error message.
     */
    public static void onkeyShareMarketTicket(final MarketingDetail marketing, final String shareParam, final Context context, final Handler handler) {
        OnekeyShare oneKeyShare = new OnekeyShare();

        // Authorization skips the platform's single-sign-on client path for this share.
        oneKeyShare.disableSSOWhenAuthorize();
        oneKeyShare.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                // An unknown platform name yields -1, and the server receives that as the text
                // "-1".
                int platShareType = getPlatShareType(platform.getName());
                // The int platform code is turned into a String by concatenation, because the
                // request builder takes the type as text.
                shareMarketTicketInfo(shareParam, platShareType+"", marketing.getShareTime(), handler);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (!(platform instanceof SinaWeibo)) {
                    handler.sendEmptyMessage(3);
                }
            }
        });

        oneKeyShare.setTitle(marketing.getMerchantName());
        oneKeyShare.setSilent(true);
        // Format is url?shareType=1&params=/1/<couponId>/<memberId>/<shareParam>/<shareTime>. For
        // coupon 12, member 34, param "ab" and time "99" it ends in params=/1/12/34/ab/99.
        // getUserInfo() must be non-null here, unlike appendMemberIdInUrl, which checks it.
        oneKeyShare.setTitleUrl(marketing.getUrl() + "?shareType=1&params=/1/" + marketing.getCouponId() + "/" + UserInfoManager.getUserInfo().memberId+"/"+shareParam+"/"+marketing.getShareTime());
        oneKeyShare.setText("商家送您一张券，免费领取哦！");
        // The shared link is identical to the title link, so both carry the same coupon, member
        // and time path.
        oneKeyShare.setUrl(marketing.getUrl() + "?shareType=1&params=/1/" + marketing.getCouponId() + "/" + UserInfoManager.getUserInfo().memberId+"/"+shareParam+"/"+marketing.getShareTime());
        oneKeyShare.setComment("微笑生活，快乐分享");
        oneKeyShare.setSite(SHARE_SITENAME);
        // The package file path is attached only when DeviceConfig has one; otherwise the share
        // carries no file.
        if (DeviceConfig.packagePath != null) {
            oneKeyShare.setFilePath(DeviceConfig.packagePath);
        }
        // An empty or null image URL leaves the share without an image rather than passing an
        // empty URL.
        if (!TextUtils.isEmpty(marketing.getImage())) {
            oneKeyShare.setImageUrl(marketing.getImage());
        }

        // The listener must be attached before show so that platform trimming applies to this
        // panel.
        addShareButtonClickListener(oneKeyShare);
        oneKeyShare.show(context);
    }


    /**
     * Only content reaches SendMyLink, under the "send_content" extra; the title argument is not
     * put into the intent.
     */
    public static void onkeyShareShortMessage(String content,String title, Context context) {
        Intent intent = new Intent();
        intent.setClass(context,SendMyLink.class);
        intent.putExtra("send_content",content);
        context.startActivity(intent);
    }

    /**
     * Goes straight to the WeiXinUtils singleton instead of the ShareSDK panel, and calls init
     * with the context before any request. A non-empty thumbUrl is sent with source type 0 and
     * wins over thumbPath, which is sent with type 1. If both are empty, no request is made.
     */
    public static void onekeyShareWeinXin(String title, String description, String webUrl, String thumbUrl, String thumbPath, Context context, boolean toTimeline, boolean needCallback) {
        WeiXinUtils.getInstance().init(context);
        // 优先使用第一种图片来源，否则使用第二种
        if (!TextUtils.isEmpty(thumbUrl)) {
            WeiXinUtils.getInstance().sendReq(title, description, webUrl, 0, thumbUrl, toTimeline, needCallback);
        } else if (!TextUtils.isEmpty(thumbPath)) {
            WeiXinUtils.getInstance().sendReq(title, description, webUrl, 1, thumbPath, toTimeline, needCallback);
        }
    }

    /**
     * 分享券成功后上报分享信息
     */
    public static void shareMarketTicketInfo(final String shareParam, final String platFormType, final String shareTime, final Handler handler) {
        try {
            // The outer catch covers a JSONException thrown while building the request body, in
            // which case no request is sent and the handler hears nothing.
            HttpClient.request(ServiceUrl.getShareMarketingUrl(), ApiRequestBuilder.buildMarketingShareRequest(shareParam, platFormType, shareTime), new HttpCallbacks.ResponseCallback() {

                @Override
                public void onSuccess(String jsonData) {
                    PreferenceUtil.putBoolean(WeiLeApplication.instance, "Market_Success", true);
                    WeiXinUtils.getInstance().setType(0);
                    try {
                        JSONObject jsonObj = new JSONObject(jsonData);
                        String jsonString = JSONReadUtils.JsonEnncryptToString(jsonObj);

                        JSONObject object = new JSONObject(jsonString);
                        Message msg = new Message();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errCode,String errMsg) {
                    WeiXinUtils.getInstance().setType(0);
                    // ErrorMessageUtil may supply a prepared message; when it returns null, the
                    // raw error code itself becomes the message's what value.
                    Message errMessage = ErrorMessageUtil.getServeError(errCode,errMsg);
                    if (errMessage != null) {
                        handler.sendMessage(errMessage);
                    } else {
                        handler.sendEmptyMessage(errCode);
                    }
                }

            }

            );
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Error and non-Weibo cancel both send message 7. Completion reports the share only when
     * callBackEnable is true, passing a null merchant id, so shareAdClickInfo answers with message
     * 4. The activityForActionListener argument is not read here.
     */
    public static void onkeyShareAD(final AdShowDetailEntity ad, final Context context, Activity activityForActionListener, final String adTitle, final boolean callBackEnable, final Handler handler) {
        OnekeyShare oneKeyShare = new OnekeyShare();
        oneKeyShare.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                handler.sendEmptyMessage(7);
            }

            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                //发送成功,调用接口,领取积分
                if (callBackEnable) {
                    int platShareType = getPlatShareType(platform.getName());
                    shareAdClickInfo(ad.getAdId(), null, platShareType, handler);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (!(platform instanceof SinaWeibo)) { // 新浪微博平台
                    handler.sendEmptyMessage(7);
                }
            }
        });

        oneKeyShare.setTitle(ad.getTitle() + adTitle);
        oneKeyShare.setSilent(true);
        oneKeyShare.setTitleUrl(SHARE_TITLEURL);
        if (!TextUtils.isEmpty(ad.getShareUrl())) {
            oneKeyShare.setTitleUrl(appendMemberIdInUrl(ad.getShareUrl()));
            oneKeyShare.setText(ad.getTitle() + adTitle);
            oneKeyShare.setUrl(appendMemberIdInUrl(ad.getShareUrl()));
        } else {
            oneKeyShare.setTitleUrl(appendMemberIdInUrlWhenFirst(SHARE_TITLEURL));
            oneKeyShare.setText(ad.getTitle() + adTitle);
            oneKeyShare.setUrl(appendMemberIdInUrlWhenFirst(SHARE_TITLEURL));
        }
        oneKeyShare.setComment(SHARE_URLTITLE);
        if (DeviceConfig.packagePath != null) {
            oneKeyShare.setFilePath(DeviceConfig.packagePath);
        }
        // Image choice is ordered: the ad image URL first, then the first product's small image if
        // the list is non-empty and that image is set, else no image.
        ArrayList<AdShowImageEntity> produetimages = ad.getProduetimages();
        if (!TextUtils.isEmpty(ad.getAdvImageUrl())) {
            oneKeyShare.setImageUrl(ad.getAdvImageUrl());
        } else {
            if (produetimages != null && produetimages.size() > 0 && !TextUtils.isEmpty(produetimages.get(0).getSmallImage())) {
                oneKeyShare.setImageUrl(ad.getProduetimages().get(0).getSmallImage());
            }
        }
        oneKeyShare.setSite(SHARE_SITENAME);
        addShareButtonClickListener(oneKeyShare);
        oneKeyShare.show(context);
    }

    /**
     * The link query "gid=<gid>&memberId=<id>" is AES-encrypted, URL-encoded as UTF-8 and appended
     * to the specialty page address. No completion callback is set, so these shares are never
     * reported to the server.
     */
    public static void oneKeyShareSpecilalInfo(final SpecialtyInformationEntity mSpecialtyInfo, final Context context, final Activity activity) {
        OnekeyShare oneKeyShare = new OnekeyShare();
        oneKeyShare.disableSSOWhenAuthorize();

        String title_str = "舌尖上的故乡";
        oneKeyShare.setTitle(title_str);
        oneKeyShare.setSilent(true);
        String encrypt = null;
        try {
            encrypt = URLEncoder.encode(AESCrypto.encrypt("YOUR_SEARCH_KEY_", appendMemberIdInUrl("gid=" + mSpecialtyInfo.getGid())), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If UTF-8 encoding throws, the raw ciphertext is appended without URL encoding.
            encrypt = AESCrypto.encrypt("YOUR_SEARCH_KEY_", appendMemberIdInUrl("gid=" + mSpecialtyInfo.getGid()));
        }
        String url_content = SITE_SPECIAL_ADDRESS + encrypt;
        oneKeyShare.setTitleUrl(url_content);
        oneKeyShare.setUrl(url_content);
        oneKeyShare.setText("舌尖上的故乡！" + mSpecialtyInfo.getGoodsName());

        oneKeyShare.setComment(SHARE_URLTITLE);
        if (DeviceConfig.packagePath != null) {
            oneKeyShare.setFilePath(DeviceConfig.packagePath);
        }
        // The first detail image URL becomes the share image; a null or empty list leaves the
        // share without one.
        if (mSpecialtyInfo.getGoodsDetailUrlList() != null && mSpecialtyInfo.getGoodsDetailUrlList().size() > 0) {
            oneKeyShare.setImageUrl(mSpecialtyInfo.getGoodsDetailUrlList().get(0));
        }
        oneKeyShare.setSite(SHARE_SITENAME);
        Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_weile);
        // Adds an extra "乐友圈" entry to the panel using the app logo for both icon states. Tapping
        // it starts the trend-posting screen from the given activity with trendType "0" and the
        // goods' icon, name and gid, instead of sharing to a platform.
        oneKeyShare.setCustomerLogo(mBitmap, mBitmap, "乐友圈", new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, FriendCircle_Find_Trend_MyTrend__SendTrend.class);
                intent.putExtra("Icon", mSpecialtyInfo.getIcon());
                intent.putExtra("name", mSpecialtyInfo.getGoodsName());
                intent.putExtra("gid", mSpecialtyInfo.getGid());
                intent.putExtra("trendType", "0");
                activity.startActivity(intent);
            }
        });
        addShareButtonClickListener(oneKeyShare);
        oneKeyShare.show(context);
    }

    public static void oneKeyShareLeShopInfo(final LeShopDetailEntity mLeShopInfo, final Context context, final Activity activity, final boolean callBackEnable, final Handler handler) {
        // A null shop or one without a name returns before any panel is built, so nothing is shown
        // and the handler gets no message.
        if (mLeShopInfo == null || TextUtils.isEmpty(mLeShopInfo.getName())) {
            return;
        }
        OnekeyShare oneKeyShare = new OnekeyShare();
        // Only completion does anything, and only when callBackEnable is true. The non-null
        // merchant id passed along makes shareAdClickInfo reply with message 999 instead of 4.
        // Errors and cancels are silent.
        oneKeyShare.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {

                if (callBackEnable) {
                    int platShareType = getPlatShareType(platform.getName());
                    shareAdClickInfo(mLeShopInfo.getShopShareAdvId(), mLeShopInfo.getMerchantId(), platShareType, handler);
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        oneKeyShare.setTitle(mLeShopInfo.getName());
        oneKeyShare.setSilent(true);
        String encrypt = null;
        try {
            // Same encrypt-then-encode scheme as the specialty share, with the query
            // "id=<merchantId>" plus the member id when one is logged in.
            encrypt = URLEncoder.encode(AESCrypto.encrypt("YOUR_SEARCH_KEY_", appendMemberIdInUrl("id=" + mLeShopInfo.merchantId)), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encrypt = AESCrypto.encrypt("YOUR_SEARCH_KEY_", appendMemberIdInUrl("id=" + mLeShopInfo.merchantId));
        }
        oneKeyShare.setTitleUrl(SITE_LESHOP_ADDRESS + encrypt);
        oneKeyShare.setUrl(SITE_LESHOP_ADDRESS + encrypt);

        // The text joins a fixed phrase, the shop name and its address; a null address is
        // concatenated as "null".
        oneKeyShare.setText("这家店很不错！" + mLeShopInfo.getName() + "，" + mLeShopInfo.getAddress());

        oneKeyShare.setComment(SHARE_URLTITLE);
        if (DeviceConfig.packagePath != null) {
            oneKeyShare.setFilePath(DeviceConfig.packagePath);
        }
        if (!TextUtils.isEmpty(mLeShopInfo.getIcon())) {
            oneKeyShare.setImageUrl(mLeShopInfo.getIcon());
        }

        oneKeyShare.setSite(SHARE_SITENAME);
        // The in-app posting entry (trendType "1") is offered only when server reporting is off,
        // so a reporting share never shows it.
        if (!callBackEnable) {
            Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_weile);
            oneKeyShare.setCustomerLogo(mBitmap, mBitmap, "乐友圈", new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(context, FriendCircle_Find_Trend_MyTrend__SendTrend.class);
                    intent.putExtra("Icon", mLeShopInfo.getIcon());
                    intent.putExtra("name", mLeShopInfo.getName());
                    intent.putExtra("merchantId", mLeShopInfo.getMerchantId());
                    intent.putExtra("trendType", "1");
                    activity.startActivity(intent);
                }
            });
        }
        addShareButtonClickListener(oneKeyShare);
        oneKeyShare.show(context);
    }

    public static void onkeyShareDimensionsHeaderCode(final Bitmap bm_two_dimensions, String share_weburl, final Context context) {
        OnekeyShare oneKeyShare = new OnekeyShare();

        oneKeyShare.setTitle("邂逅更美好的生活");
        oneKeyShare.setSilent(true);
        oneKeyShare.setTitleUrl(share_weburl);
        oneKeyShare.setText("轻松做VIP、随时享优惠、好玩带劲，让你的生活更随心所欲。");
        oneKeyShare.setComment(SHARE_URLTITLE);
        oneKeyShare.setUrl(share_weburl);
        if (DeviceConfig.packagePath != null) {
            oneKeyShare.setFilePath(DeviceConfig.packagePath);
        }
        // The QR bitmap is written to a file named "dimensionsimg.png" and shared by local path;
        // if saving yields an empty path, the share has no image. No callback is set, so the file
        // is kept.
        String imagePath = ImageUtil.saveMyBitmap(bm_two_dimensions, "dimensionsimg.png");
        if (!TextUtils.isEmpty(imagePath)) {
            oneKeyShare.setImagePath(imagePath);
        }

        oneKeyShare.setSite(SHARE_SITENAME);
        addShareButtonClickListener(oneKeyShare);
        // 启动分享
        oneKeyShare.show(context);
    }

    /**
     * Uses the fixed slogan as its title and text built by getShareText with no extra part, so
     * share_text "Hi" becomes "Hi ". The app logo is written to "logo.png" for the image. The
     * activity argument is not read.
     */
    public static void onkeyShareActivityUrl(final Context context, Activity activity, String data, String share_text) {
        OnekeyShare oneKeyShare = new OnekeyShare();

        String title = "微笑生活，快乐分享";
        oneKeyShare.setTitle(title);
        oneKeyShare.setSilent(true);
        oneKeyShare.setTitleUrl(data);
        oneKeyShare.setText(getShareText(share_text, null));
        oneKeyShare.setComment(SHARE_URLTITLE);
        oneKeyShare.setUrl(data);
        oneKeyShare.setSite(SHARE_SITENAME);
        if (DeviceConfig.packagePath != null) {
            oneKeyShare.setFilePath(DeviceConfig.packagePath);
        }
        final String imagePath = ImageUtil.saveMyBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo), "logo.png");
        if (!TextUtils.isEmpty(imagePath)) {
            oneKeyShare.setImagePath(imagePath);
        }
        // The callback is attached before show, and all three outcomes delete the saved logo, so
        // the file lives only until the share ends.
        oneKeyShare.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                FileUtil.delele(imagePath);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                FileUtil.delele(imagePath);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                FileUtil.delele(imagePath);
            }
        });
        oneKeyShare.show(context);
    }

    public static void onkeyShareActivityUrl(final Context context, Activity activity, String data, String title, String share_text) {
        OnekeyShare oneKeyShare = new OnekeyShare();

        oneKeyShare.setTitle(title);
        oneKeyShare.setSilent(true);
        oneKeyShare.setTitleUrl(data);
        oneKeyShare.setText(getShareText(share_text, data));
        oneKeyShare.setComment(SHARE_URLTITLE);
        oneKeyShare.setUrl(data);
        oneKeyShare.setSite(SHARE_SITENAME);
        if (DeviceConfig.packagePath != null) {
            oneKeyShare.setFilePath(DeviceConfig.packagePath);
        }
        final String imagePath = ImageUtil.saveMyBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo), "logo.png");
        if (!TextUtils.isEmpty(imagePath)) {
            oneKeyShare.setImagePath(imagePath);
        }
        // 分享结束后删除临时保存的图片
        oneKeyShare.setCallback(new PlatformActionListener() {
            @Override
            public void onCancel(Platform platform, int i) {
                FileUtil.delele(imagePath);
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                FileUtil.delele(imagePath);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                FileUtil.delele(imagePath);
            }
        });
        oneKeyShare.show(context);
    }

    /**
     * A reply is handled only when its "data" field is a String, which is decoded with
     * JSONReadUtils. Any other "data" type posts nothing. A missing "data" throws JSONException,
     * which is printed, and again nothing is posted.
     */
    public static void shareAdClickInfo(final String adId, final String merchantId, final int platShareType, final Handler handler) {
        try {
            HttpClient.request(ServiceUrl.getShareAdvSuccessUrl(), ApiRequestBuilder.buildAdShareRequest(adId, merchantId, platShareType), new HttpCallbacks.ResponseCallback() {

                @Override
                public void onSuccess(String jsonData) {
                    WeiXinUtils.getInstance().setType(0);
                    try {
                        JSONObject jsonObj = new JSONObject(jsonData);
                        if (jsonObj.get("data") instanceof String) {
                            String jsonString = JSONReadUtils.JsonEnncryptToString(jsonObj);
                            JSONObject object = new JSONObject(jsonString);
                            int exp = 0;
                            // A present but non-numeric exp makes getInt throw, which skips the
                            // whole message; a missing or empty exp stays 0.
                            if (object.has("exp") && !TextUtils.isEmpty(object.getString("exp"))) {
                                exp = object.getInt("exp");
                            }
                            int amount = 0;
                            // A non-numeric amount is caught on its own and left at 0, so unlike
                            // exp it does not stop the message.
                            if (object.has("amount") && !TextUtils.isEmpty(object.getString("amount"))) {
                                String s = object.getString("amount");
                                try {
                                    amount = Integer.parseInt(s);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            AnswerResult result = new AnswerResult();
                            result.setExp(exp);
                            result.setAmount(amount);
                            result.setAdId(adId);
                            Message msg = new Message();
                            // The message code tells the caller which share this was: 4 for an ad
                            // share with a null merchant id, 999 for a shop share. The
                            // AnswerResult rides in obj either way.
                            if (merchantId == null) {
                                msg.what = 4;
                            } else {
                                msg.what = 999;
                            }
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    WeiXinUtils.getInstance().setType(0);
                    Message errMessage = ErrorMessageUtil.getServeError(errCode,errMsg);
                    if (errMessage != null) {
                        handler.sendMessage(errMessage);
                    } else {
                        handler.sendEmptyMessage(errCode);
                    }
                }

            }
            );
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }


    /**
     * Matching is exact and case-sensitive on the ShareSDK platform name. QZone and QQ both map to
     * 6, and any other or null name gives -1.
     */
    public static int getPlatShareType(String shartPlatName) {
        int platShareType = -1;
        if (shartPlatName != null) {
            if (shartPlatName.equals("SinaWeibo")) {
                platShareType = 1;
            } else if (shartPlatName.equals("TencentWeibo")) {
                platShareType = 2;
            } else if (shartPlatName.equals("QZone")) {
                platShareType = 6;
            } else if (shartPlatName.equals("Wechat")) {
                platShareType = 22;
            } else if (shartPlatName.equals("WechatMoments")) {
                platShareType = 23;
            } else if (shartPlatName.equals("QQ")) {
                platShareType = 6;
            } else if (shartPlatName.equals("Renren")) {
                platShareType = 7;
            }
        }
        return platShareType;
    }

    /**
     * Adds "&memberId=<id>" for a query that already has parameters, for example "gid=8" becomes
     * "gid=8&memberId=34". A null URL, no user or a null member id returns the input unchanged.
     */
    public static String appendMemberIdInUrl(String url) {
        if (url != null) {
            UserInformation userInfo = UserInfoManager.getUserInfo();
            if (userInfo != null && userInfo.memberId != null) {
                StringBuffer sb = new StringBuffer(url);
                sb.append("&memberId=").append(userInfo.memberId);
                url = sb.toString();
                return url;
            }
        }
        return url;
    }

    /**
     * Same as appendMemberIdInUrl but starts the query with "?", so it suits a URL that has no
     * query yet; applying it to one that does would add a second "?".
     */
    public static String appendMemberIdInUrlWhenFirst(String url) {
        if (url != null) {
            UserInformation userInfo = UserInfoManager.getUserInfo();
            if (userInfo != null && userInfo.memberId != null) {
                StringBuffer sb = new StringBuffer(url);
                sb.append("?memberId=").append(userInfo.memberId);
                url = sb.toString();
                return url;
            }
        }
        return url;

    }

    /**
     * A null or empty input becomes the empty string. Otherwise every occurrence of each listed
     * word is removed, so a text that contains it twice loses both.
     */
    public static String fileShareText(String inputText) {
        if (TextUtils.isEmpty(inputText)) {
            return "";
        } else {
            String[] blackListString = {"风骚"};
            for (int i = 0; i < blackListString.length; i++) {
                inputText = inputText.replace(blackListString[i], "");
            }
            return inputText;
        }
    }

    /**
     * The result always ends with a space. A null input gives " ", and an empty additional part is
     * left out along with its leading space.
     */
    public static String getShareText(String inputText, String additionalText) {
        //过滤.
        String fileShareText = fileShareText(inputText);
        if (!TextUtils.isEmpty(additionalText)) {
            return fileShareText + " " + additionalText + " ";
        } else {
            return fileShareText + " ";
        }
    }
}
