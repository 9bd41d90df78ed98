package com.zalnetia.weile.view;

import android.view.View;

/**
 * Cancel button of the sex picker: closes the popup.
 */
public class SexPopupCancelClickListener implements View.OnClickListener {

    private final EditSexPopupWindow popupWindow;

    public SexPopupCancelClickListener(EditSexPopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }
}
