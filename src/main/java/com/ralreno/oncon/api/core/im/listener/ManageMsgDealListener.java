package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/** Queues messages of the system senders for the group-management and extension dealers. */
public class ManageMsgDealListener extends MsgPacketListener {

	@Override
	public void processPacket(Stanza packet) {
		super.processPacket(packet);
		messages.add((Message) packet);
		process(20, ManageThread.Type.mng);
	}
}
