/*
 * Adds nothing to Presence except its own type, which lets code tell this presence apart from
 * ordinary ones.
 */
package com.zalnetia.weile.utils;

import org.jivesoftware.smack.packet.Presence;

/**
 * 登录后发出的首个在线状态：服务器收到后把离线期间存下的消息推送过来
 */
public class OfflinePresence extends Presence {

	public OfflinePresence(Presence.Type type, String status, int priority, Presence.Mode mode) {
		super(type, status, priority, mode);
	}
}
