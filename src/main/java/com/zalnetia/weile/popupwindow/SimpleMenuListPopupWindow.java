/*
 * Popup window that passes showAsDropDown straight through to BasePopupWindow and leaves the
 * pre-show, show, hide and dismiss hooks empty. It adds no behavior of its own and implements
 * PopupWindow.OnDismissListener with an empty onDismiss.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class SimpleMenuListPopupWindow extends BasePopupWindow implements PopupWindow.OnDismissListener {
	
	
	public SimpleMenuListPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleMenuListPopupWindow(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		
	}

	@Override
	public void onPreShow() {

	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {

	}

	@Override
	public void onDismiss() {
	}

}
