package com.zalnetia.weile.im.handler;

/**
 * 处理一种操作码的IM消息. MessageDispatcher creates a new handler for each message whose code is
 * registered in MessageHandlerRegistry.
 */
public interface MessageHandler {

	/**
	 * @param packet   the decrypted message JSON
	 * @param checkMac whether the message came with a checked signature
	 */
	void handle(String packet, boolean checkMac);
}
