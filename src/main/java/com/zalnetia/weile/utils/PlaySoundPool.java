package com.zalnetia.weile.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/** 短音效：先 loadSfx 以自定的编号载入，再按编号 play */
public class PlaySoundPool {

	private final Context context;
	private final SoundPool soundPool;
	private final SparseIntArray sounds = new SparseIntArray();

	@SuppressWarnings("deprecation")
	public PlaySoundPool(Context context) {
		this.context = context;
		this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	/** 载入 raw 资源 rawId，记为 key */
	public void loadSfx(int rawId, int key) {
		sounds.put(key, soundPool.load(context, rawId, 1));
	}

	/** 播放 key 对应的音效，loop 为重复次数（0 播一次，-1 一直循环） */
	public void play(int key, int loop) {
		int id = sounds.get(key, 0);
		if (id != 0) {
			soundPool.play(id, 1f, 1f, 1, loop, 1f);
		}
	}

	/** 释放 SoundPool 及已载入的音效，之后不可再用 */
	public void release() {
		sounds.clear();
		soundPool.release();
	}
}
