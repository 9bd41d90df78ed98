/*
 * Keeps at most one ProgressDialog in a static field. showDialog closes any current dialog before
 * opening a new one, and dismissDialog tolerates windows whose activity is already gone.
 */
package com.zalnetia.weile.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** 全局唯一的等待对话框 */
public class DialogUitl {

	private static ProgressDialog dialog;

	/** 显示等待框，已有的先关闭 */
	public static void showDialog(String msg, Context context) {
		// The previous dialog is closed first, so two dialogs never stack up and the field never
		// loses track of a showing one.
		dismissDialog();
		if (context == null) {
			return;
		}
		// A finishing activity can no longer show a window, so no dialog is created for it.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		try {
			dialog = new ProgressDialog(context);
			dialog.setMessage(msg);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (RuntimeException e) {
			// 非 Activity 的 Context 无法显示窗口
			LogUitl.LogE("DialogUitl", "showDialog failed: " + e.getMessage());
			dialog = null;
		}
	}

	public static void dismissDialog() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (RuntimeException e) {
				// 所属 Activity 已销毁
			}
			// The reference is dropped even when dismiss failed, so a dead activity's dialog is
			// not kept in the static field.
			dialog = null;
		}
	}

	public static boolean isDialogShow() {
		return dialog != null && dialog.isShowing();
	}
}
