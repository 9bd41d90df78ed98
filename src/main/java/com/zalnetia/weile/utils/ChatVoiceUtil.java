/*
 * Records AMR voice clips from the microphone into a new cache file. startRecord sets up and
 * starts a MediaRecorder. stopRecord stops it, releases it, and passes the file path to the
 * listener, or an empty path when the clip was too short or recording failed.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.media.MediaRecorder;

import com.zalnetia.weile.im.CachePaths;

import java.io.File;
import java.io.IOException;

/** 聊天语音录制：按下开始，松开结束，结束后把文件路径交给监听器 */
public class ChatVoiceUtil {

	/** 录音结束回调；录音太短或失败时路径为空串 */
	public interface onVoiceListener {
		void onRcordFinish(String voicePath);
	}

	/** 短于此时长（毫秒）的录音丢弃 */
	public static final long MIN_DURATION = 1000;

	private final Context context;
	private MediaRecorder recorder;
	private String voicePath;
	private long startTime;
	private onVoiceListener listener;

	public ChatVoiceUtil(Context context) {
		this.context = context;
	}

	public void setOnVoiceListener(onVoiceListener listener) {
		this.listener = listener;
	}

	public void startRecord() throws IOException {
		// Releases any recorder left over from an earlier press, so two recorders never hold the
		// microphone at once.
		release();
		voicePath = CachePaths.voiceFilePath() + ".amr";
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(voicePath);
		// If prepare or start fails, the recorder is released and the error is rethrown as an
		// IOException, and recorder is left null.
		try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			release();
			throw new IOException("recorder failed to start", e);
		} catch (IOException e) {
			release();
			throw e;
		}
		// The clock starts only after recording has actually begun; stopRecord measures the
		// minimum length from this point.
		startTime = System.currentTimeMillis();
	}

	public void stopRecord() {
		if (recorder == null) {
			return;
		}
		boolean ok = true;
		try {
			// MediaRecorder.stop throws a RuntimeException when no audio was captured, for example
			// on a very quick tap.
			recorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		release();
		String path = voicePath;
		// A failed stop, or a clip shorter than 1000 ms, has its file deleted and is reported as
		// "". A 600 ms press gives "".
		if (!ok || System.currentTimeMillis() - startTime < MIN_DURATION) {
			if (path != null) {
				new File(path).delete();
			}
			path = "";
		}
		if (listener != null) {
			listener.onRcordFinish(path);
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
