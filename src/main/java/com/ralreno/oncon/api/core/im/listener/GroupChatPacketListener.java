package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/** Queues each accepted message for the group dealers. */
public class GroupChatPacketListener extends MsgPacketListener {

	@Override
	public void processPacket(Stanza packet) {
		super.processPacket(packet);
		messages.add((Message) packet);
		process(20, ManageThread.Type.group);
	}
}
