/*
 * One chat message, serializable for the local store and for broadcast Intents. Each setXxxData
 * method fills the shared fields through setBase, tags msgType with the matching constant and sets
 * only that type's payload. Readers must therefore switch on getMsgType before reading text,
 * bitmap, or recordName and duration.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 一条单聊消息，存入本地库并经广播 Intent 传递
 */
@SuppressWarnings("serial")
public class ChatMsgEntity implements Serializable {
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_SOUND = 2;
	public static final int TYPE_LOCATION = 3;

	private String name; // 消息所属用户
	private long date; // 时间（毫秒）
	private String text; // 文本内容，位置消息为位置描述
	private boolean isComMeg; // true 收到的消息 false 发出的消息
	private int msgType; // 0 文本 1 图片 2 语音 3 位置
	private String recordName; // 语音文件路径
	private String bitmap; // 图片文件路径
	private int duration; // 语音时长（毫秒）

	/**
	 * Calling a second setter on the same object changes msgType but leaves the earlier payload
	 * fields in place.
	 */
	public void setTextData(String name, long date, String text, boolean isComMeg) {
		setBase(name, date, isComMeg, TYPE_TEXT);
		this.text = text;
	}

	public void setImageData(String name, long date, String bitmap, boolean isComMeg) {
		setBase(name, date, isComMeg, TYPE_IMAGE);
		this.bitmap = bitmap;
	}

	public void setSoundData(String name, long date, String recordName, int duration, boolean isComMeg) {
		setBase(name, date, isComMeg, TYPE_SOUND);
		this.recordName = recordName;
		this.duration = duration;
	}

	/**
	 * Location messages reuse the text field, so getText alone cannot tell a text message from a
	 * location one; only msgType can.
	 */
	public void setLocationData(String name, long date, String text, boolean isComMeg) {
		setBase(name, date, isComMeg, TYPE_LOCATION);
		this.text = text;
	}

	private void setBase(String name, long date, boolean isComMeg, int msgType) {
		this.name = name;
		this.date = date;
		this.isComMeg = isComMeg;
		this.msgType = msgType;
	}

	public boolean getIsComMeg() {
		return isComMeg;
	}

	public String getName() {
		return name;
	}

	public long getDate() {
		return date;
	}

	public String getText() {
		return text;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getRecordName() {
		return recordName;
	}

	public String getBitmap() {
		return bitmap;
	}

	public int getDuration() {
		return duration;
	}

}
