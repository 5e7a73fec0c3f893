package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlResultParser {
	private String xml;

	public XmlResultParser(String xml) {
		this.xml = xml;
	}

	/**
	 * Each call parses into a new OrderInfo.
	 */
	public OrderInfo parse() throws IOException, XmlPullParserException {
		OrderInfo orderInfo = new OrderInfo();

		// 解析结果
		XmlPullParser pullParser = Xml.newPullParser();
		// The parser starts at START_DOCUMENT, so parseBody sees every event from the start.
		pullParser.setInput(new StringReader(xml));
		parseBody(pullParser, orderInfo);

		return orderInfo;
	}

	protected abstract void parseBody(XmlPullParser pullParser,
			OrderInfo orderInfo) throws IOException, XmlPullParserException;
}
