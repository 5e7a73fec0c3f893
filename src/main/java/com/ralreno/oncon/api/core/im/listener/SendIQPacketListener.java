package com.ralreno.oncon.api.core.im.listener;

/** IQ results (answers to our pings and queries): they stamp the reply time. */
public class SendIQPacketListener extends IQPacketListener {
}
