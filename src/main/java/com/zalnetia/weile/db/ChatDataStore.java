package com.zalnetia.weile.db;

import android.database.sqlite.SQLiteDatabase;

import com.zalnetia.weile.entity.ChatMsgEntity;
import com.zalnetia.weile.entity.UserMsgListEntity;

import java.util.List;

/**
 * 聊天记录和消息列表的存取, on one open database handle: the per-contact chat tables of chatMsg.db
 * or the MessageList and FriendsRquest tables of msgList.db. Built on DataHelper, whose queries it
 * uses.
 */
public class ChatDataStore extends DataHelper {

	public ChatDataStore(SQLiteDatabase db) {
		super(db);
	}

	public static boolean tableExists(SQLiteDatabase db, String tableName) {
		return tabIsExist(db, tableName);
	}

	public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
		return checkColumnExist(db, tableName, columnName);
	}

	/**
	 * 保存一条和某人的聊天记录; returns the new row id, or -1.
	 */
	public Long insertChatMsg(ChatMsgEntity chat, String chatUserName) {
		return SaveUserInfo(chat, chatUserName);
	}

	/**
	 * 和某人的全部聊天记录
	 */
	public List<ChatMsgEntity> getMessages(String chatUserName) {
		return FindInfo(chatUserName);
	}

	/**
	 * 删除和某人的聊天记录表
	 */
	public void dropUserMsgTable(String chatUserName) {
		deletUserMsgTable(chatUserName);
	}

	public Long insertMsgList(UserMsgListEntity item) {
		return SaveMsg(item);
	}

	public void updateMsgList(UserMsgListEntity item) {
		updateMsg(item);
	}

	/**
	 * 消息列表里是否有此人
	 */
	public boolean containsUser(String userName) {
		return queryMsgListByUserName(userName);
	}

	/**
	 * 设置此人的未读消息数
	 */
	public void setNoReadNum(String userName, int num) {
		updateMsgNum(userName, num);
	}

	public void close() {
		Close();
	}
}
