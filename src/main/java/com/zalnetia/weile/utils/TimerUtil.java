/*
 * A lazily created singleton counts seconds on a java.util.Timer and reports each tick to an
 * optional Handler. startTimer resets runTime to 0 and schedules a task that fires immediately and
 * then every 1000 ms. Each tick increments runTime and sends it as the message's what value.
 * stopTimer cancels and discards the Timer, so a later startTimer creates a new one.
 */
package com.zalnetia.weile.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器工具类
 */
public class TimerUtil {

	/**
	 * 单例模式
	 */
	private static TimerUtil mTimerUtil;

	/**
	 * 通过handle机制设置一个 回调
	 */
	private Handler callBack;

	private Timer timer;

	/**
	 * true表示 正在运行 false表示没有运行
	 */
	private boolean isRuning;

	/**
	 * 定时器已经运行了多长时间 s为单位
	 */
	public int runTime;

	/**
	 * 因为是单例模式 需要这个方法获取实例
	 * 
	 * @return
	 */
	public static TimerUtil getInstance() {

		if (mTimerUtil == null) {
			mTimerUtil = new TimerUtil();
		}
		return mTimerUtil;
	}

	/***
	 * 将秒数转换为分钟字符串
	 */
	public static String getMapTimeCost(long time) {
		// Integer division truncates; for example, 119 gives "1分钟".
		return time / 60 + "分钟";
	}

	/**
	 * 获取时间字符串
	 * 
	 * @param time
	 * @return
	 */
	public static String getTime(long time) {
		StringBuffer sb = new StringBuffer();
		// Zero day, hour and minute parts are left out, but seconds always appear. For example,
		// 90061 gives 1天1小时1分钟1秒, and 3600 gives 1小时0秒.
		long day = time / (3600 * 24);
		long hour = (time % (3600 * 24)) / 3600;
		long minute = (time % 3600) / 60;
		long second = time % 60;
		if (day > 0) {
			sb.append(day + "天");
		}
		if (hour > 0) {
			sb.append(hour + "小时");
		}
		if (minute > 0) {
			sb.append(minute + "分钟");
		}
		sb.append(second + "秒");
		return sb.toString();
	}

	/**
	 * 初始化timer
	 */
	private void initTimer() {
		if (timer == null) {
			timer = new Timer();
			System.out.println("进行初始化");
		}
	}
    
	/**
	 * 返回定时器当前运行时候已经过的s 单位为秒
	 * @return 
	 */
	public int getRunTime() {
		return runTime;
	}

	/**
	 * 默认的情况下是可以多次启动 为防止 可以进行检查 false表明可以启动 负责不能启动
	 */
	public boolean isRuning() {
		return isRuning;
	}

	/**
	 * 移除监听
	 */
	public void removeListener() {
		callBack = null;
	}

	/**
	 * 设置回调函数
	 * 
	 * @param callBack
	 */
	public void setCallBack(Handler callBack) {
		this.callBack = callBack;
	}

	/***
	 * 开始时间
	 */
	public void startTimer() {
		initTimer();
		runTime = 0;
		// A cancelled Timer cannot schedule again, so a running one is replaced with a new Timer.
		if (isRuning) {
			timer.cancel();
			timer = new Timer();
		}
		/**
		 * 进行循环
		 */
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 定时器已经运行了多长时间
				LogUitl.SystemOut(runTime);
				runTime++;
				// callBack is copied to a local so that a removeListener call between the check
				// and the send cannot null it.
				Handler handler = callBack;
				if (handler != null) {
					handler.sendEmptyMessage(runTime);
				}
			}
		}, 0, 1000);
		isRuning = true;
	}

	/**
	 * 暂停时间
	 */
	public void stopTimer() {

		if (timer == null) {
			isRuning = false;
		} else {
			if (isRuning) {
				timer.cancel();
			}
			// Dropping the reference makes initTimer build a fresh Timer on the next start.
			timer = null;
			isRuning = false;
		}
	}

}
