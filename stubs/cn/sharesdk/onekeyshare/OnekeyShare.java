/* Stand-in for ShareSDK's one-key share UI (cn.sharesdk.onekeyshare): collects what to share
 * (title, text, URL, picture) and show() opens a plain share panel, a screen of its own
 * (SharePanelActivity) listing the platforms the app names (and the app's own extra entry, if it
 * set one), over the caller's screen, which pauses under it as under the library's. A pick hands the
 * platform to the app's OnShareButtonClickListener, which may edit what is shared, logs what was
 * shared there (no platform client is reached from here) and reports onComplete with that
 * platform; leaving the panel reports onCancel. */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {

    private static final int ACTION_SHARE = 9;

    /** The panel's platforms, by the names the app shows them under. */
    private static final String[] LABELS = { "微信好友", "微信朋友圈", "QQ", "QQ空间", "新浪微博", "人人网" };
    private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME,
            SinaWeibo.NAME, Renren.NAME };

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String comment;
    private String site;
    private String imageUrl;
    private String imagePath;
    private String filePath;
    private boolean silent;
    private boolean ssoDisabled;
    private Bitmap customerLogo;
    private String customerLabel;
    private View.OnClickListener customerLogoListener;
    private PlatformActionListener callback;
    private PlatformListFakeActivity.OnShareButtonClickListener shareButtonClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** true shares without an edit page. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void disableSSOWhenAuthorize() {
        this.ssoDisabled = true;
    }

    /** An extra entry in the picker, with its own click action. */
    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label,
            View.OnClickListener listener) {
        this.customerLogo = enableLogo;
        this.customerLabel = label;
        this.customerLogoListener = listener;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setOnShareButtonClickListener(
            PlatformListFakeActivity.OnShareButtonClickListener listener) {
        this.shareButtonClickListener = listener;
    }

    /** Opens the share panel, a screen of its own over the caller's (the caller pauses under it). */
    public void show(Context context) {
        SharePanelActivity.starting = this;
        Intent intent = new Intent(context, SharePanelActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The panel's entries: the platforms, then the app's own entry if it set one. */
    String[] items() {
        final int platforms = LABELS.length;
        String[] items = new String[customerLogoListener != null ? platforms + 1 : platforms];
        System.arraycopy(LABELS, 0, items, 0, platforms);
        if (customerLogoListener != null) {
            items[platforms] = customerLabel;
        }
        return items;
    }

    /** The entry at which was picked on the panel (row is its view). */
    void picked(int which, View row) {
        if (which == LABELS.length) {
            customerLogoListener.onClick(row);
            return;
        }
        Platform platform = ShareSDK.getPlatform(PLATFORMS[which]);
        if (shareButtonClickListener != null) {
            List<Object> saveVal = new ArrayList<Object>();
            saveVal.add(platform);
            shareButtonClickListener.onClick(row, saveVal);
        }
        Log.i("OnekeyShare", "shared to " + platform.getName() + ": " + title + " | " + text + " | " + url
                + " | " + (imageUrl != null ? imageUrl : imagePath));
        if (callback != null) {
            callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** The panel was left with nothing picked. */
    void cancelled() {
        if (callback != null) {
            callback.onCancel(null, ACTION_SHARE);
        }
    }
}
