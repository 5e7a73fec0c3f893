package com.ralreno.oncon.api.core.im.listener;

/** IQ gets from the server (its pings, answered by Smack's PingManager): they show the link is alive. */
public class ReceiveIQPacketListener extends IQPacketListener {
}
