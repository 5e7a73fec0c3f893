package com.ralreno.oncon.api.core.im.packet;

import java.io.IOException;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Whether the sender's client was active ("1") when it sent the message. &lt;x xmlns="jabber:x:oncon_active"&gt;&lt;active&gt;1&lt;/active&gt;&lt;/x&gt; */
public class ActivePacket implements ExtensionElement {

	public static final String NAMESPACE = "jabber:x:oncon_active";

	public String active;

	@Override
	public String getElementName() {
		return "x";
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public CharSequence toXML() {
		XmlStringBuilder xml = new XmlStringBuilder(this);
		xml.rightAngleBracket().optElement("active", active).closeElement(this);
		return xml;
	}

	/** Registered with ProviderManager so that the stanza carries a ActivePacket. */
	public static class Provider extends ExtensionElementProvider<ActivePacket> {

		@Override
		public ActivePacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
			ActivePacket packet = new ActivePacket();
			while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
				if (parser.getEventType() == XmlPullParser.START_TAG && "active".equals(parser.getName())) {
					packet.active = parser.nextText();
				}
			}
			return packet;
		}
	}
}
