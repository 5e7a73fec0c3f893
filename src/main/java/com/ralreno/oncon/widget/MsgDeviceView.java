package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppMessage;

/** Above a received row: the sender's name in a group chat, and the device it was sent from when known. */
public class MsgDeviceView extends TextView {
	/** Whether there is anything to show (a name or a known device). */
	public boolean needShow;
	private String fromName = "";

	public MsgDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFromName(String name) {
		fromName = name == null ? "" : name;
	}

	public void setMessage(SIXmppMessage message) {
		String device = message.device == SIXmppMessage.Device.DEVICE_UNKNOWN ? "" : message.device.name().substring(7).toLowerCase();
		needShow = fromName.length() > 0 || device.length() > 0;
		setText(device.length() == 0 ? fromName : fromName.length() == 0 ? device : fromName + " (" + device + ")");
	}
}
