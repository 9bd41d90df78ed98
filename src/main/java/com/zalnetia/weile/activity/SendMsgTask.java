package com.zalnetia.weile.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.zalnetia.weile.entity.ChatMsgEntity;
import com.zalnetia.weile.entity.UserMsgListEntity;
import com.zalnetia.weile.utils.CollectionManager;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.VoiceUtil;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

/**
 * 发送一条消息 of the chat screen over its XMPP chat. The argument is the text, or the file of a
 * picture (ChatActivity.imageSent) or a recording (ChatActivity.unusedFlag), or the location text
 * while a location is being sent (ChatActivity.sendingFlag). Attachments travel as the packet
 * properties XmppConnectionManager reads on the other side: "myType" (png, mp3, location), "data"
 * (Base64 of the file, or the location text) and "cDate". A message that went out is stored in the
 * chat database and the message list and shown at the end of the chat.
 */
class SendMsgTask extends AsyncTask<String, Void, ChatMsgEntity> {

	private final ChatActivity activity;
	private final boolean image;
	private final boolean voice;
	private final boolean location;

	SendMsgTask(ChatActivity activity) {
		this.activity = activity;
		this.image = activity.imageSent;
		this.voice = !image && activity.unusedFlag;
		this.location = !image && !voice && activity.sendingFlag;
		activity.imageSent = false;
		activity.unusedFlag = false;
		activity.sendingFlag = false;
	}

	@Override
	protected ChatMsgEntity doInBackground(String... params) {
		Chat chat = activity.chatSession;
		String userId = activity.userId;
		if (chat == null || userId == null || params == null || params.length == 0 || params[0] == null) {
			return null;
		}
		String arg = params[0];
		long now = System.currentTimeMillis();
		Message message = new Message(userId, Message.Type.chat);
		message.setProperty("cDate", String.valueOf(now));
		ChatMsgEntity entity = new ChatMsgEntity();
		String summary;
		try {
			if (image) {
				message.setBody("[图片]");
				message.setProperty("myType", "png");
				message.setProperty("data", ImageUtil.encodeBase64File(arg));
				entity.setImageData(userId, now, arg, false);
				summary = "[图片]";
			} else if (voice) {
				message.setBody("[语音]");
				message.setProperty("myType", "mp3");
				message.setProperty("data", ImageUtil.encodeBase64File(arg));
				entity.setSoundData(userId, now, arg, VoiceUtil.getDuration(activity, arg) * 1000, false);
				summary = "[语音]";
			} else if (location) {
				message.setBody("[位置]");
				message.setProperty("myType", "location");
				message.setProperty("data", arg);
				entity.setLocationData(userId, now, arg, false);
				summary = "[位置]";
			} else {
				message.setBody(arg);
				entity.setTextData(userId, now, arg, false);
				summary = arg;
			}
			chat.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (activity.chatDb != null) {
			activity.chatDb.insertChatMsg(entity, userId);
		}
		UserMsgListEntity item = UserInfoManager.getUserMsgbyName(userId);
		if (item != null) {
			item.updata2(summary, now, true);
			item.setUser_msg_type(entity.getMsgType());
			if (activity.msgListDb != null) {
				activity.msgListDb.updateMsg2(item);
			}
		} else {
			item = new UserMsgListEntity(userId, summary, now, true);
			item.setUser_msg_type(entity.getMsgType());
			UserInfoManager.getUserInfo().userMsgDataList_map.put(userId, item);
			if (activity.msgListDb != null) {
				activity.msgListDb.insertMsgList(item);
			}
		}
		UserInfoManager.getUserInfo().userMsgDataList_stack.addElementToTop(item);
		CollectionManager.collectinMap(UserInfoManager.getUserInfo().userMsgDataList_map,
				CollectionManager.CollectionType.MsgList);
		return entity;
	}

	@Override
	protected void onPostExecute(ChatMsgEntity entity) {
		activity.sendingImage = false;
		activity.progressBar.setVisibility(View.GONE);
		if (entity == null) {
			Toast.makeText(activity, "消息发送失败", Toast.LENGTH_SHORT).show();
			return;
		}
		if (entity.getMsgType() == ChatMsgEntity.TYPE_TEXT) {
			activity.inputEditText.setText("");
		}
		activity.chatMessages.add(entity);
		if (activity.chatAdapter != null) {
			activity.chatAdapter.notifyDataSetChanged();
			activity.chatListView.setSelection(activity.chatListView.getCount() - 1);
		}
	}
}
