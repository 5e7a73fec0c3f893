package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/** Queues each accepted message for the groupsubject dealers. */
public class GroupSubjectPacketListener extends MsgPacketListener {

	@Override
	public void processPacket(Stanza paramPacket) {
		super.processPacket(paramPacket);
		messages.add((Message) paramPacket);
		process(20, ManageThread.Type.groupsubject);
	}
}
