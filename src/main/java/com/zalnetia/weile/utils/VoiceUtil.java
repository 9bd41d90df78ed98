/*
 * Reads a local voice file's length in whole seconds with a short-lived MediaPlayer, and stops and
 * frees an instance's MediaRecorder.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;

/** 语音文件工具 */
public class VoiceUtil {

	private MediaRecorder recorder;

	/** 语音文件时长（秒，至少 1）；文件不在本地或读不出时返回 0 */
	public static int getDuration(Context context, String path) {
		if (path == null || !new File(path).exists()) {
			return 0;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			int ms = player.getDuration();
			// Rounds to the nearest second but never below one: 300 ms gives 1, 2500 ms gives 3,
			// and 0 or a negative length gives 0.
			return ms <= 0 ? 0 : Math.max(1, Math.round(ms / 1000f));
		} catch (Exception e) {
			return 0;
		} finally {
			player.release();
		}
	}

	/** 停止正在进行的录音 */
	public void stopRecord() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// 未开始录音
			}
			// Released even when stop threw, then nulled so a second call does nothing.
			recorder.release();
			recorder = null;
		}
	}
}
