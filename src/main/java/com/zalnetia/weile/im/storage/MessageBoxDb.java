package com.zalnetia.weile.im.storage;

import com.zalnetia.weile.entity.IM_MessageBoxEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息盒子: messages kept on the device in table messageBox of messagebox.db, each row holding its
 * box, its time and the message as JSON.
 */
public class MessageBoxDb {

	private static final StoreTable DB = new StoreTable("messagebox.db", "messageBox", "boxType",
			"id integer primary key autoincrement, boxType varchar, time varchar, item varchar");

	/** 每页条数 */
	private static final int PAGE_SIZE = 20;

	public enum BoxType {
		/** 系统消息 */
		System
	}

	/**
	 * 保存一条消息到某个消息盒子 (its time in milliseconds)
	 */
	public static boolean saveMessage(BoxType type, IM_MessageBoxEntity message) {
		return DB.insert(DB.values(type.name(), Long.valueOf(message.getTime()), message));
	}

	/**
	 * 分页读取某个消息盒子, newest first; page 1 is the first page. Empty when nothing is stored.
	 */
	public static List<IM_MessageBoxEntity> loadMessages(BoxType type, int page) {
		if (type == null || page <= 0) {
			return new ArrayList<IM_MessageBoxEntity>();
		}
		return DB.list(IM_MessageBoxEntity.class,
				"select item from messageBox where boxType = ? order by time desc limit ? offset ?",
				type.name(), String.valueOf(PAGE_SIZE), String.valueOf((page - 1) * PAGE_SIZE));
	}
}
