/*
 * Keeps one LoadingConfirmationDialog for a location-loading prompt, with a confirm button
 * labelled 直接进入 and a cancel button labelled 重试. showDialog must be called first, because every
 * other method does nothing while mProDialog is null. Each showDialog call builds a new dialog and
 * replaces the held reference.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.view.View;

import com.zalnetia.weile.view.LoadingConfirmationDialog;

public class LeshopLocationLoadingDialogHolder {
	public LoadingConfirmationDialog mProDialog;

	public void showDialog(String message, Context context) {
		mProDialog = new LoadingConfirmationDialog(context);
		mProDialog.setType(LoadingConfirmationDialog.ConfirmationType.Simple);
		mProDialog.setContentText(message);
		mProDialog.setCancelable(true);
		mProDialog.setConformButtonText("直接进入");
		mProDialog.setCancelButtonText("重试");
		mProDialog.setType(LoadingConfirmationDialog.ConfirmationType.Simple);
		mProDialog.show();
	}

	public void setMessage(String message) {
		if (mProDialog != null) {
			mProDialog.setContentText(message);
		}
	}

	public boolean isDialogShow() {
		if (mProDialog == null) {
			return false;
		} else if (mProDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A dialog that is showing gets dismissed but stays referenced, so the setters still reach it.
	 * The reference is cleared only when dismiss throws or when the dialog is already hidden, so a
	 * second call clears it.
	 */
	public void dismissDialog() {
		if (mProDialog == null) {
			return;
		} else {
			if (mProDialog.isShowing()) {
				try {
					mProDialog.dismiss();
				} catch (Exception e) {
					mProDialog = null;
					e.printStackTrace();
				}
			} else {
				mProDialog = null;
			}
		}
	}

	public void setConformButtonShow(boolean isDispaly) {
		if (mProDialog != null) {
			mProDialog.setConformButtonShow(isDispaly);
		}

	}

	public void setConformButtonListener(View.OnClickListener listener) {
		if (mProDialog != null) {
			mProDialog.setConformListener(listener);
		}
	}

	public void setCancelButtonShow(boolean isDispaly) {
		if (mProDialog != null) {
			mProDialog.setCancelButtonShow(isDispaly);
		}
	}

	public void setCancelButtonListener(View.OnClickListener listener) {
		if (mProDialog != null) {
			mProDialog.setCancelListener(listener);
		}
	}
}
