package com.ralreno.oncon.api.core.im.packet;

import java.io.IOException;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Whether the message had already reached the receiver ("1") before this copy. &lt;x xmlns="jabber:x:oncon_arrived"&gt;&lt;arrived&gt;1&lt;/arrived&gt;&lt;/x&gt; */
public class ArrivedPacket implements ExtensionElement {

	public static final String NAMESPACE = "jabber:x:oncon_arrived";

	public String arrived;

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
		xml.rightAngleBracket().optElement("arrived", arrived).closeElement(this);
		return xml;
	}

	/** Registered with ProviderManager so that the stanza carries a ArrivedPacket. */
	public static class Provider extends ExtensionElementProvider<ArrivedPacket> {

		@Override
		public ArrivedPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
			ArrivedPacket packet = new ArrivedPacket();
			while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
				if (parser.getEventType() == XmlPullParser.START_TAG && "arrived".equals(parser.getName())) {
					packet.arrived = parser.nextText();
				}
			}
			return packet;
		}
	}
}
