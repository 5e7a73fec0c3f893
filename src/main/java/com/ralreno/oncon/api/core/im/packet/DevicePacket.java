package com.ralreno.oncon.api.core.im.packet;

import com.ralreno.oncon.api.SIXmppMessage.Device;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;

/** The sender's device: &lt;x xmlns="jabber:x:oncon_device"&gt;&lt;device&gt;1&lt;/device&gt;&lt;/x&gt;, the Device ordinal. */
public class DevicePacket {

	public static final String NAMESPACE = "jabber:x:oncon_device";

	public static Device getDeviceIdByMessage(Message message) {
		ExtensionElement ext = message.getExtension("x", NAMESPACE);
		String value = ext instanceof DefaultExtensionElement ? ((DefaultExtensionElement) ext).getValue("device") : null;
		try {
			return Device.values()[Integer.parseInt(value.trim())];
		} catch (Exception e) {
			return Device.DEVICE_UNKNOWN;
		}
	}
}
