/*
 * Shows a non-cancelable confirmation dialog when one of two third-login broadcasts arrives. On
 * confirm it opens either the phone binding page or the inviter binding page from the background.
 * onReceive records which broadcast raised the dialog in pendingAction, and the confirm button
 * reads it later; both fields belong to this receiver instance. A second broadcast that arrives
 * while the dialog is showing neither replaces the dialog nor changes pendingAction.
 */
package com.zalnetia.weile.system;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.utils.PageTool;

public class NoPhoneNumRecevier extends BroadcastReceiver
{
				/*
				 * 弹出提示框
				 * 
				 * @param act 上下文
				 * 
				 * @param msg 显示提示语
				 * 
				 * @param isAlert 是否以系统提示窗显示
				 */

				public void showDialog(final Context act, final String msg, boolean isAlert)
				{

								// Only one dialog is shown at a time: if one is visible, the call
								// returns without updating its message.
								if (dialog == null || !dialog.isShowing())
								{
												LinearLayout layout = (LinearLayout) LayoutInflater.from(act).inflate(
																R.layout.boss_unipay_alert_havebtn, null);

												dialog = new AlertDialog.Builder(act).create();
												dialog.setCancelable(false);
												if (isAlert)
												{
																// The system alert window type lets the dialog
																// appear from a non-activity context such as the
																// receiver's; on the device this needs the overlay
																// permission.
																dialog.getWindow().setType(
																				(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
												}
												dialog.show();
												// The layout is set after show(), because an
												// AlertDialog installs its own content when first
												// shown and would replace a view set earlier.
												dialog.getWindow().setContentView(layout);

												Button cancel = (Button) layout.findViewById(R.id.cancel);
												Button confirm = (Button) layout.findViewById(R.id.confirmation);
												TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
												TextView tv_title_content = (TextView) layout.findViewById(R.id.tv_title_cotent);
												// A null or empty message hides the content line;
												// the title is hidden in every case.
												tv_title_content.setText(msg);
												if (TextUtils.isEmpty(msg))
												{
																tv_title_content.setVisibility(View.GONE);
												}
												tv_title.setVisibility(View.GONE);

												cancel.setOnClickListener(new View.OnClickListener()
												{

																@Override
																public void onClick(View v)
																{
																				if (null != dialog)
																				{
																								dialog.dismiss();
																				}
																}
												});

												// Confirm dismisses the dialog first, then navigates
												// according to pendingAction; any other value only
												// dismisses.
												confirm.setOnClickListener(new View.OnClickListener()
												{

																@Override
																public void onClick(View v)
																{
																				if (null != dialog)
																				{
																								dialog.dismiss();
																				}
																				// 运行后台跳转
																				if ("com.zalnetia.weile.thirdlogin.nophonenum"
																								.equals(pendingAction))
																				{
																								PageTool.gotoPhoneBindPageFromBackground(act, false);
																								
																				}
																				else if ("com.zalnetia.weile.thirdlogin.noinviter"
																								.equals(pendingAction))
																				{
																								
																								PageTool.gotoInviterBindPageFromBackground(act, false);
																				}

																}
												});
								}

				}

				private String pendingAction;
				private Dialog dialog = null;
				/**
				 * Message code 55555 opens the phone binding page, using the application instance
				 * as context.
				 */
				private Handler handler = new Handler()
				{
								public void handleMessage(android.os.Message msg)
								{
												switch (msg.what)
												{
												case 55555:
																// 跳转手机绑定页
																PageTool.gotoPhoneBindPage(WeiLeApplication.instance, false);
																break;

												default:
																break;
												}
								};

				};

				@Override
				public void onReceive(Context context, Intent intent)
				{
								String action = intent != null ? intent.getAction() : null;
								if (intent != null
												&& ("com.zalnetia.weile.thirdlogin.nophonenum".equals(action) || "com.zalnetia.weile.thirdlogin.noinviter"
																.equals(action)))
								{
												// Updated only when no dialog is visible, matching
												// showDialog, which does nothing in that case.
												if (dialog == null || !dialog.isShowing())
												{
																pendingAction = action;
												}
												String msg = intent.getStringExtra("msg");
												// isAlert is always true from here, so the system
												// alert window type in showDialog is always applied.
												showDialog(context, msg, true);
								}
				}
}
