package com.ralreno.oncon.api.core.im.manager;

import android.content.Intent;

import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.application.MyApplication;

import java.io.Serializable;

/** Tells the app's own receivers of lucky packet notices, with the parsed notice as extra "message". */
public class LuckyPacketManager {

	public static final String ACTION_SEND = "ONCON_LUCKYPACKET_SEND";
	public static final String ACTION_DISBURSE = "ONCON_LUCKYPACKET_DISBURSE";
	public static final String ACTION_ENTER_ACCOUNT = "ONCON_LUCKYPACKET_ENTER_ACCOUNT";

	public static void notifySendLuckyPacket(LuckyPackeSendMessage message) {
		notify(ACTION_SEND, message);
	}

	public static void notifyDisburseLuckyPacket(LuckyPackeDisburseMessage message) {
		notify(ACTION_DISBURSE, message);
	}

	public static void notifyEnterAccountLuckyPacket(LuckyPackeEnterAccountMessage message) {
		notify(ACTION_ENTER_ACCOUNT, message);
	}

	private static void notify(String action, Serializable message) {
		MyApplication app = MyApplication.getInstance();
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("message", message));
	}
}
