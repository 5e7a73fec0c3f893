package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

/** Extended messages of the system senders: lucky packet notices (type 1001), others as notices from the sender. */
public class ExtMsgDealer extends BaseMsgDealer {

	public void handleMsg(Message message) {
		HashMap<String, String> params = OnconIMMessage.parseExtMsg(message.getBody().trim());
		if ("1001".equals(params.get("type"))) {
			new LuckyPacketMsgDealer().handleMessage(message, params);
			return;
		}
		SIXmppMessage sixmppMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message,
				SIXmppMessage.SourceType.RECEIVE_MESSAGE);
		setNewMsgFlag(sixmppMessage);
		handleReceivedMessage(sixmppMessage.from, sixmppMessage.from, sixmppMessage, message, true,
				SIXmppThreadInfo.Type.P2P, true);
	}
}
