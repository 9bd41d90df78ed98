/* Stand-in for ShareSDK's one-key share UI (cn.sharesdk.onekeyshare): collects what to share;
 * with no share platform reachable here, show() shares nothing and reports an error to the
 * callback on the main thread. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private static final int ACTION_SHARE = 9;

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

    public void show(Context context) {
        final PlatformActionListener l = callback;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(null, ACTION_SHARE, new Throwable("no share platform is available"));
            }
        });
    }
}
