/*
 * Shows the subclass's view as a centred, focusable popup and dims the host Activity's window to
 * half alpha while it is open. The layout's btn_ok and btn_cancle buttons call the abstract
 * btn_ok/btn_cancle methods and then dismiss the popup. onDismiss restores full alpha. Subclasses
 * must assign view before createPopupWindow, and context must be an Activity because of the casts.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.system.PopupWindowUtil;

/**
 * 用以替代Dialog——修改了底层Window的背活颜色(背景变暗)
 * 
 */

public abstract class PopupWindowClass implements PopupWindow.OnDismissListener {

	/**
	 * Must be inflated before createPopupWindow and must contain R.id.btn_ok and R.id.btn_cancle,
	 * or the button lookups return null.
	 */
	protected View view;
	protected Context context;
	protected View parent;

	public PopupWindowClass(Context context) {
		this.context = context;
	}
	
	public void createPopupWindow(View parent){

			final Window mWindow = ((Activity) context).getWindow();
			final WindowManager.LayoutParams lp = mWindow.getAttributes();
			// Alpha 0.5 stays on the Activity window until onDismiss sets it back to 1.
			lp.alpha = 0.5f;
			mWindow.setAttributes(lp);

			final PopupWindow mPopupWindow = new PopupWindow(view,
					PopupWindowUtil.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setFocusable(true);
			// Registering this object means the alpha is restored however the popup closes, not
			// only through the two buttons.
			mPopupWindow.setOnDismissListener(this);
			mPopupWindow.setAnimationStyle(R.style.ad_detail_popwindow);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			mPopupWindow.update();

			Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The subclass callback runs before dismiss, so onDismiss fires after btn_ok()
					// returns.
					btn_ok();
					mPopupWindow.dismiss();
				}
			});

			Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
			btn_cancle.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							btn_cancle();
							mPopupWindow.dismiss();
						}
					});
	}

	public abstract void btn_ok();

	public abstract void btn_cancle();

	@Override
	public void onDismiss() {

		// Undoes the dimming from createPopupWindow; it also needs context to still be an
		// Activity.
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1f;
		window.setAttributes(lp);
	}

}
