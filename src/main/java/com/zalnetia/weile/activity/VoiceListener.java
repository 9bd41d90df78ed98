package com.zalnetia.weile.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zalnetia.weile.utils.ChatVoiceUtil;

/**
 * 录音结束: hides the recording sign and sends the recording as a voice message; a recording that
 * was too short or failed (empty path) is not sent.
 */
class VoiceListener implements ChatVoiceUtil.onVoiceListener {

	private final ChatActivity activity;

	VoiceListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRcordFinish(String voicePath) {
		activity.recordView.setVisibility(View.GONE);
		if (TextUtils.isEmpty(voicePath)) {
			Toast.makeText(activity, "录音时间太短", Toast.LENGTH_SHORT).show();
			return;
		}
		if (activity.chatSession == null) {
			Toast.makeText(activity, "连接错误,消息发送失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// the flag tells SendMsgTask that its argument is a recording
		activity.unusedFlag = true;
		new SendMsgTask(activity).execute(new String[] { voicePath });
	}
}
