package com.ralreno.oncon.api.core.im.dealer;

import android.os.Handler;
import android.os.Looper;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

import unnamed.ConfListener;

/** Extended messages of the system senders: lucky packet notices (type 1001), live conference notices (type 45) to the LISTENER_IM_CONF_LIVE listeners, others as notices from the sender. */
public class ExtMsgDealer extends BaseMsgDealer {

	public void handleMsg(Message message) {
		HashMap<String, String> params = OnconIMMessage.parseExtMsg(message.getBody().trim());
		if ("1001".equals(params.get("type"))) {
			new LuckyPacketMsgDealer().handleMessage(message, params);
			return;
		}
		if ("45".equals(params.get("type"))) { // a live conference's members changed: its screens read it again
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					for (ConfListener listener : MyApplication.getInstance().<ConfListener>getListeners("LISTENER_IM_CONF_LIVE")) {
						listener.onConfData(params);
					}
				}
			});
			sendFeedbackMessage(message);
			return;
		}
		SIXmppMessage sixmppMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message,
				SIXmppMessage.SourceType.RECEIVE_MESSAGE);
		setNewMsgFlag(sixmppMessage);
		handleReceivedMessage(sixmppMessage.from, sixmppMessage.from, sixmppMessage, message, true,
				SIXmppThreadInfo.Type.P2P, true);
	}
}
