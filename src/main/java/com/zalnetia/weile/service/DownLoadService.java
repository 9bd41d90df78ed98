/*
 * Shows download progress as a single notification while polling the static progress value, which
 * this class only reads. onCreate runs the handler once directly, and each handler pass then posts
 * a new message to itself. A pass redraws the notification whenever progress has risen, until
 * progress passes 99; it then draws the final notification and stops the service. Above 97 the
 * notification switches from an ongoing progress bar to an auto-cancelling one, and tapping it
 * opens the package installer for the cached weile.apk.
 */
package com.zalnetia.weile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.zalnetia.weile.R;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.utils.system.UpdateApkUtil;

import java.io.File;

public class DownLoadService extends Service {

	private NotificationManager notificationManager = null;// 定义NotificationManager
	/**
	 * Written from outside this class and read here as a percent from 0 to 100.
	 */
	public static int progress = 0;
	private int lastProgress = 0;
	/**
	 * True only until the first handler pass, so the first progress notification, if one is drawn
	 * on that pass, plays sound and vibrates.
	 */
	private boolean downloading = false;
	// 含进度通知的显示，进度条控件
	private Handler handler = new Handler() {
		// Example: with progress 40 and lastProgress 30, the notification is redrawn at 40 and the
		// handler reposts; with progress still 40 it reposts without redrawing; at progress 100 it
		// redraws and calls stopSelf, and the loop ends because nothing is posted again.
		public void handleMessage(Message msg) {
			if(progress>99){
				showProgressNotification(progress);
				stopSelf();
			}else{
				if(progress>lastProgress)
					showProgressNotification(progress);
				downloading = false;
				handler.sendMessage(handler.obtainMessage());
				lastProgress = progress;
			}
		};
	};

	private void showProgressNotification(int progress) {
		PendingIntent pi;
		
		// The threshold reads the static field, while the text and bar below use the parameter;
		// the handler passes the same value to both.
		if(DownLoadService.progress>97){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(UpdateApkUtil.apkUri(this, new File(CachePaths.baseCacheDir(),"weile.apk")), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		}else{
			Intent intent = new Intent(this, this.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		}

		Notification mNotification = new Notification(R.drawable.logo, "下载",
				System.currentTimeMillis());// 创建一个notifacation对象
		// 参数依次为statusbar的图标、提示文字、notifacation的创建时间
		 if (downloading||DownLoadService.progress>97) {
			 // Sound and vibration are added only on the first pass or in the finished state, so
			 // intermediate updates stay silent.
			 mNotification.defaults |= Notification.DEFAULT_SOUND;
			 mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			}
		RemoteViews contentView = new RemoteViews(
				getPackageName(),
				R.layout.notifacation_download);// 创建一个RemoteViews对象，来自定义notifacation的视图显示内容
		if(DownLoadService.progress>97){
			contentView.setViewVisibility(R.id.download_layout,View.GONE);
			contentView.setViewVisibility(R.id.content_view_text2,View.VISIBLE);
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		}else{
			 contentView.setTextViewText(R.id.content_view_text1, "当前进度："
					 + progress + "% ");
			 contentView.setProgressBar(R.id.content_view_progress, 100, progress,
					 false);
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		}
		
		mNotification.contentView = contentView;
		mNotification.contentIntent = pi;// 设置notifacation的立即执行Intent，使用户点击时就执行制定Intent
		// Every call uses id 2, so each update replaces the earlier notification instead of adding
		// a new one.
		notificationManager.notify(2, mNotification);// 刷新notifacation，使其生效

	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 初始化service */
	public void onCreate() {
		super.onCreate();
		downloading = true;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Calls handleMessage directly to start the polling loop at once rather than waiting for a
		// posted message.
		handler.handleMessage(new Message());
	}
}
