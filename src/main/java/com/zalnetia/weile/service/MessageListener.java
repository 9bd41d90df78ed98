package com.zalnetia.weile.service;

import android.content.Intent;

import com.zalnetia.weile.utils.XmppConnectionManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Stores each chat message IMPacketReceiveService receives and tells the chat screens to update.
 */
public class MessageListener implements PacketListener {

	private final IMPacketReceiveService service;

	public MessageListener(IMPacketReceiveService service) {
		this.service = service;
	}

	@Override
	public void processPacket(Packet packet) {
		if (!(packet instanceof Message)) {
			return;
		}
		XmppConnectionManager.receiveOffLineMessage((Message) packet, service);
		service.sendBroadcast(new Intent("com.zalnetia.weile.UpdateChattingMsg"));
		service.sendBroadcast(new Intent("com.zalnetia.weile.UpdateNoReadChatMsgNum"));
	}
}
