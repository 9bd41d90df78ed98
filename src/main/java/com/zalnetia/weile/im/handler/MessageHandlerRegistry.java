package com.zalnetia.weile.im.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 操作码与处理类的对应表. A message whose code has no entry is not handled.
 */
public class MessageHandlerRegistry {

	private static final Map<String, MessageHandlerRegistry> REGISTRY = new HashMap<String, MessageHandlerRegistry>();

	static {
		register("10110101", ChatMessageHandler.class); // 陌生人消息
		register("10110103", ChatMessageHandler.class); // 好友消息
		register("30110001", DiscussionMessageHandler.class); // 讨论组消息
		register("11110001", FriendRequestHandler.class); // 好友请求
		register("11110002", FriendRequestHandler.class); // 好友请求的应答
		register("01111201", SystemMessageHandler.class); // 系统消息
		register("01101201", SystemMessageHandler.class);
	}

	private final Class<? extends MessageHandler> handlerClass;

	private MessageHandlerRegistry(Class<? extends MessageHandler> handlerClass) {
		this.handlerClass = handlerClass;
	}

	/**
	 * 登记某个操作码的处理类; a later registration for the same code replaces the earlier one.
	 */
	public static synchronized void register(String code, Class<? extends MessageHandler> handlerClass) {
		REGISTRY.put(code, new MessageHandlerRegistry(handlerClass));
	}

	/**
	 * 查找操作码对应的登记项, null when the code is not registered.
	 */
	public static synchronized MessageHandlerRegistry find(String code) {
		return code == null ? null : REGISTRY.get(code);
	}

	public Class<? extends MessageHandler> getHandlerClass() {
		return handlerClass;
	}
}
