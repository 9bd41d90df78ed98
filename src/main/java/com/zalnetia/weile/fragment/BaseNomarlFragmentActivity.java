/*
 * Base activity for screens in this package: when it stops and the app's own process is no longer
 * in the foreground, it writes appIsRun=true to shared preferences. It also resets resources to a
 * default configuration on every lookup, and, as a touch listener, hides the soft keyboard when a
 * press begins.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class BaseNomarlFragmentActivity extends FragmentActivity implements
		OnTouchListener {
	
	/**
	 * Finds the running process whose name equals the package name and returns true only if its
	 * importance is IMPORTANCE_FOREGROUND; a null process list or no matching process gives false.
	 */
	public boolean isAppInForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> procList = activityManager
				.getRunningAppProcesses();
		if (procList != null) {
			Iterator<RunningAppProcessInfo> iter = procList.iterator();
			while (iter.hasNext()) {
				RunningAppProcessInfo appInfo = iter.next();
				if (appInfo.processName.equals(packageName)) {
					if (appInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		// Resetting to defaults on each call replaces user settings such as font scale, so text
		// sizes do not follow the device setting.
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;

	}

	
	
	@Override
	protected void onStop() {
		super.onStop();
		if(!isAppInForeground()){
		LogUitl.SystemOut("app进入后台-----onStop");
		SharePrefs.set(this, "appIsRun", true);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			TelephoneUtil.hiddenSoftInputForm(this);
		}
		return super.onTouchEvent(event);
	}

}
