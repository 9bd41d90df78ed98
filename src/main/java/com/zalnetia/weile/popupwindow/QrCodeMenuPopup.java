/*
 * Menu popup for an invite link and its QR image, offering copy, share and send. The link and
 * bitmap are fixed at construction. Each tap runs its action through the stored context and then
 * closes the menu.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SendMyLink;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.OneKeyShareUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;

/**
 * 描述：二维码菜单Popup
 */
public class QrCodeMenuPopup extends PopupWindow implements View.OnClickListener {

    private LinearLayout copyItem;
    private LinearLayout shareItem;
    private LinearLayout sendItem;

    private Context context;

    private View contentView;

    /**
     * Invite link used by all three actions; only the share action checks it for null.
     */
    private String inviteLink;

    /**
     * QR image that is shared together with the link.
     */
    private Bitmap qrBitmap;

    public QrCodeMenuPopup(Context context, String inviteLink, Bitmap qrBitmap) {
        // Popup built from its inflated layout at 120 by 170 dp; the last argument makes it
        // focusable.
        super(
                LayoutInflater.from(context).inflate(R.layout.twodimensioncode_menu_pop, null),
                ScreenUtil.dip2px(120),
                ScreenUtil.dip2px(170),
                true);

        this.context = context;
        this.inviteLink = inviteLink;
        this.qrBitmap = qrBitmap;

        // The view given to super is read back here so the rows can be found in it.
        contentView = getContentView(); setFocusable(true); setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        copyItem = (LinearLayout) contentView.findViewById(R.id.ll_copy);
        shareItem = (LinearLayout) contentView.findViewById(R.id.ll_share);
        sendItem = (LinearLayout) contentView.findViewById(R.id.ll_send);
        copyItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        sendItem.setOnClickListener(this);
    }

    public void showAtAnchor(View anchor) {
        // Same top-right placement as the message menu: 8 dp from the right edge and 65 dp from
        // the top.
        showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, ScreenUtil.dip2px(8), ScreenUtil.dip2px(65));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_share:
                // Sharing needs both the bitmap and the link; with either one missing, the tap
                // only closes the menu.
                if (inviteLink != null && qrBitmap != null) {
                    OneKeyShareUtil.onkeyShareDimensionsHeaderCode(qrBitmap, inviteLink, context);
                }
                break;

            case R.id.ll_copy:
                TelephoneUtil.copy(inviteLink, context);
                // The toast is shown whatever the copy call did.
                MyToast.showToast(context, "邀请地址成功复制到粘贴板");
                break;

            case R.id.ll_send:
                intent.setClass(context, SendMyLink.class);
                // The link is appended after a fixed invitation sentence and passed on under
                // "send_content".
                intent.putExtra("send_content", "打开链接可直接下载注册微乐，快来试试吧。我的邀请链接:" + inviteLink);
                context.startActivity(intent);
                break;

        }
        // Runs after every case, so any tap closes the menu.
        dismiss();
    }
}
