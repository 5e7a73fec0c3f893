package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the BridgeWebView queue, as JSON: a call (handlerName, data, callbackId) or the
 * answer to an earlier call (responseId, responseData).
 */
public class BridgeMessage {
	private String callbackId;
	private String responseId;
	private String responseData;
	private String data;
	private String handlerName;

	public String getCallbackId() {
		return callbackId;
	}

	public void setCallbackId(String callbackId) {
		this.callbackId = callbackId;
	}

	public String getResponseId() {
		return responseId;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}

	public String getData() {
		return data;
	}

	public String getHandlerName() {
		return handlerName;
	}

	public String toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.putOpt("callbackId", callbackId);
			jo.putOpt("responseId", responseId);
			jo.putOpt("responseData", responseData);
			jo.putOpt("data", data);
			jo.putOpt("handlerName", handlerName);
		} catch (JSONException e) {
		}
		return jo.toString();
	}

	/** The messages of a JSON array text, as the page's queue sends them. */
	public static List<BridgeMessage> parseMessages(String json) throws JSONException {
		List<BridgeMessage> list = new ArrayList<BridgeMessage>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			BridgeMessage m = new BridgeMessage();
			m.callbackId = jo.optString("callbackId", null);
			m.responseId = jo.optString("responseId", null);
			m.responseData = jo.optString("responseData", null);
			m.data = jo.optString("data", null);
			m.handlerName = jo.optString("handlerName", null);
			list.add(m);
		}
		return list;
	}
}
