package com.zalnetia.weile.service;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Lets through the chat messages IMPacketReceiveService listens for: messages with a body that
 * are not errors.
 */
public class MessageFilter implements PacketFilter {

	public MessageFilter(IMPacketReceiveService service) {
	}

	@Override
	public boolean accept(Packet packet) {
		if (!(packet instanceof Message)) {
			return false;
		}
		Message message = (Message) packet;
		return message.getType() != Message.Type.error && message.getBody() != null;
	}
}
