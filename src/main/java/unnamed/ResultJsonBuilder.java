package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultJsonBuilder {
	private String status;
	private String statusInfo;
	private String transactionId;
	private String orderId;
	private String doneCode;
	private String payAmount;
	private String payDate;
	private String payNotifyIntUrl;
	private String type;

	public ResultJsonBuilder(String status, String statusInfo,
			String transactionId, String orderId, String doneCode,
			String payAmount, String payDate, String payNotifyIntUrl,
			String type) {
		this.status = status;
		this.statusInfo = statusInfo;
		this.transactionId = transactionId;
		this.orderId = orderId;
		this.doneCode = doneCode;
		this.payAmount = payAmount;
		this.payDate = payDate;
		this.payNotifyIntUrl = payNotifyIntUrl;
		this.type = type;
	}

	/**
	 * statusInfo, doneCode, payDate and payNotifyIntUrl are omitted when null or empty. The rest
	 * are always put, but put with null removes the key, so a null value there also drops out.
	 */
	public String toJson() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("status", status);
		if (!TextUtils.isEmpty(statusInfo)) {
			object.put("statusInfo", statusInfo);
		}
		object.put("transactionId", transactionId);
		object.put("orderId", orderId);
		if (!TextUtils.isEmpty(doneCode)) {
			object.put("doneCode", doneCode);
		}
		object.put("payAmount", payAmount);
		if (!TextUtils.isEmpty(payDate)) {
			object.put("payDate", payDate);
		}
		if(!TextUtils.isEmpty(payNotifyIntUrl)){
			// The key is spelled payNotifyIntUrl here. The redirect result in PayDispatcher spells
			// it payNotifyIntURL.
			object.put("payNotifyIntUrl", payNotifyIntUrl);
		}
		object.put("type", type);
		return object.toString();
	}
}
