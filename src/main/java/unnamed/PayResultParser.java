package unnamed;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PayResultParser extends XmlResultParser{
	
	public PayResultParser(String xml) {
		super(xml);
	}

	/**
	 * Walks every event to the end of the document, copying each known tag's text into orderInfo.
	 * Names match ignoring case, unknown tags are skipped, and a repeated tag keeps its last
	 * value.
	 */
	@Override
	protected void parseBody(XmlPullParser pullParser, OrderInfo orderInfo)
			throws IOException, XmlPullParserException {
		int eventType = pullParser.getEventType();
		while (XmlPullParser.END_DOCUMENT != eventType) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("PayTypes".equalsIgnoreCase(pullParser.getName())) {
					orderInfo.setPayTypes(pullParser.nextText());
				} else if ("AccountType".equalsIgnoreCase(pullParser.getName())) {
					orderInfo.setAccountType(pullParser.nextText());
				} else if ("AccountCode".equalsIgnoreCase(pullParser.getName())) {
					orderInfo.setAccountCode(pullParser.nextText());
				} else if ("TransactionId".equalsIgnoreCase(pullParser
						.getName())) {
					orderInfo.setTransactionId(pullParser.nextText());
				} else if ("OrderId".equalsIgnoreCase(pullParser.getName())) {
					orderInfo.setOrderId(pullParser.nextText());
				} else if ("PayAmount".equalsIgnoreCase(pullParser.getName())) {
					orderInfo.setPayAmount(pullParser.nextText());
				} else if ("TransactionDate".equalsIgnoreCase(pullParser
						.getName())) {
					orderInfo.setTransactionDate(pullParser.nextText());
				} else if ("PayInfo".equalsIgnoreCase(pullParser.getName())) {
					orderInfo.setPayInfo(pullParser.nextText());
				} else if ("OriginId".equalsIgnoreCase(pullParser.getName())) {
					orderInfo.setOriginalId(pullParser.nextText());
				} else if ("Version".equalsIgnoreCase(pullParser.getName())) {
					orderInfo.setVersion(pullParser.nextText());
				} else if ("PayNotifyIntURL".equalsIgnoreCase(pullParser
						.getName())) {
					orderInfo.setPayNotifyIntUrl(pullParser.nextText());
				} else if ("MergeInfo".equalsIgnoreCase(pullParser.getName())) {
					// MergeInfo is a JSON array of orders whose PayAmount values are summed into
					// PayAmount. Example: [{"PayAmount":"1.5"},{"PayAmount":"2"}] gives "3.5". A
					// PayAmount tag after MergeInfo overwrites the sum.
					orderInfo.setMergeInfo(pullParser.nextText());
					double totalAmount =0;
					try {
						JSONArray orderArray = new JSONArray(orderInfo.getMergeInfo());
						for(int i = 0;i<orderArray.length();i++){
							JSONObject orderObject = orderArray.getJSONObject(i);
							String  amount = orderObject.getString("PayAmount");
							// A non-numeric amount throws NumberFormatException, which is not
							// caught here. On JSONException, PayAmount keeps its earlier value.
							double temp = Double.parseDouble(amount);
							totalAmount += temp;
						}
						orderInfo.setPayAmount(totalAmount+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			eventType = pullParser.next();
		}
	}

}
