package com.zalnetia.weile.utils;

import com.zalnetia.weile.entity.UserMsgListEntity;

import java.util.ArrayList;
import java.util.LinkedList;

/** 消息列表（栈顶为最新会话），同一会话只保留一条 */
public class IMMessageManager {

	private final LinkedList<UserMsgListEntity> stack = new LinkedList<UserMsgListEntity>();

	private void removeSameUser(UserMsgListEntity entity) {
		String id = entity.getUser_id();
		if (id == null) {
			return;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (id.equals(stack.get(i).getUser_id())) {
				stack.remove(i);
			}
		}
	}

	/** 放到栈顶；同一会话的旧条目被替换 */
	public synchronized void addElementToTop(UserMsgListEntity entity) {
		if (entity == null) {
			return;
		}
		removeSameUser(entity);
		stack.addFirst(entity);
	}

	/** 依次追加到末尾（保持列表顺序） */
	public synchronized void addElementFromList(ArrayList<UserMsgListEntity> list) {
		if (list == null) {
			return;
		}
		for (UserMsgListEntity entity : list) {
			if (entity != null) {
				removeSameUser(entity);
				stack.addLast(entity);
			}
		}
	}

	/** 取出并移除栈底（最旧）的一条，空时返回 null */
	public synchronized UserMsgListEntity getElementFromBottom() {
		return stack.isEmpty() ? null : stack.removeLast();
	}

	public synchronized UserMsgListEntity get(int position) {
		return stack.get(position);
	}

	public synchronized int getStackSize() {
		return stack.size();
	}

	public synchronized void clearAll() {
		stack.clear();
	}
}
