package com.ralreno.oncon.api.core.im.packet;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;

/** The members a group message mentions: &lt;x xmlns="jabber:x:oncon_at"&gt;&lt;at&gt;id1,id2&lt;/at&gt;&lt;/x&gt; */
public class AtPacket {

	public static final String NAMESPACE = "jabber:x:oncon_at";

	public static ArrayList<String> getAtIdByMessage(Message message) {
		ArrayList<String> ids = new ArrayList<String>();
		ExtensionElement ext = message.getExtension("x", NAMESPACE);
		String value = ext instanceof DefaultExtensionElement ? ((DefaultExtensionElement) ext).getValue("at") : null;
		if (value != null) {
			for (String id : value.split(",")) {
				if (id.trim().length() > 0) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}
}
