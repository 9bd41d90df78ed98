/*
 * Reacts to connectivity broadcasts by checking the currently active network and, once that
 * network is connected, bringing the app back online. For a logged-in user it reconnects the IM
 * session, and it starts a new location request unless a valid cached location already exists.
 * Each broadcast is handled on its own, and no state is kept between calls.
 */
package com.zalnetia.weile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.utils.LoginUtil;

public class ConnectChangeReceiver extends BroadcastReceiver
{
				/**
				 * 当接收到网络改变时 判断当地是否已经登录
				 * 若已登录 则建立im连接
				 * 获取定位
				 */
				@Override
				public void onReceive(Context context, Intent intent)
				{
								// A null intent is ignored before any system service is looked up.
								if (intent == null)
								{
												return;
								}
								Log.i("ConnectChangeReceiver", "--ConnectChangeReceiver.onReceive()...");

								String action = intent.getAction();
								ConnectivityManager connectMgr = (ConnectivityManager) context
												.getSystemService(Context.CONNECTIVITY_SERVICE);
								// getActiveNetworkInfo returns null when there is no active
								// network, and that case is logged as unavailable in the else
								// branch below.
								NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
								if (networkInfo != null)
								{
												Log.i("ConnectChangeReceiver", "--Network Type  = " + networkInfo.getTypeName());
												Log.i("ConnectChangeReceiver", "--Network State = " + networkInfo.getState());

												// Only a connected network triggers work; a network
												// that is still connecting or has disconnected is
												// just logged.
												if (networkInfo.isConnected())
												{
																// 已登录则建立im连接
																if (LoginUtil.hasLogin())
																{
																				// Skipped when no user is logged in, so a logged-out
																				// device opens no IM session.
																				IMConnectionManager.getInstance().connectRongIM();
																}

																// 获取定位
																try
																{
																				// 定位服务
																				if (LocationHelper.getInstance().getLocationInfo() != null
																								&& LocationHelper.getInstance().isLocationValid())
																				{
																								// Reached when a cached location exists and is still
																								// valid, so repeated connectivity changes do not
																								// restart locating each time.
																								Log.i("ConnectChangeReceiver", "--no need location... ");
																				}
																				else
																				{
																								Log.i("ConnectChangeReceiver", "--start location... ");
																								// Both callbacks only log the outcome; this receiver
																								// does nothing further with the LocationInfo it
																								// receives.
																								LocationHelper.getInstance().requestLocation(3L, 0,
																												new LocationHelper.LocationListener()
																												{
																																@Override
																																public void onLocated(
																																				LocationInfo locationInfo)
																																{
																																				Log.i("ConnectChangeReceiver",
																																								"--OnLocationResultSuccess ");
																																}

																																@Override
																																public void onLocateFailed(
																																				LocationInfo locationInfo)
																																{
																																				Log.i("ConnectChangeReceiver",
																																								"--OnLocationResultFailure ");
																																}
																												});
																				}
																}
																catch (Exception e)
																{
																				// Any exception from the location calls is caught
																				// here so it cannot escape onReceive; the IM
																				// connection above has already been started by this
																				// point.
																				e.printStackTrace();
																}
												}

								}
								else
								{
												Log.e("ConnectChangeReceiver", "- Network unavailable");
								}
				}

}
