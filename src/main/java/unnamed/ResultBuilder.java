package unnamed;

import org.json.JSONException;

public class ResultBuilder {
	public static String buildResult(String status, String statusInfo,
			String transactionId, String orderId, String doneCode,
			String payAmount, String payDate, String payNotifyIntURL,
			String type) {
		ResultJsonBuilder builder = new ResultJsonBuilder(status, statusInfo,
				transactionId, orderId, doneCode, payAmount, payDate,
				payNotifyIntURL, type);
		String result;
		// A JSONException yields an empty string, so callers never see the exception.
		try {
			result = builder.toJson();
		} catch (JSONException e) {
			result = "";
			e.printStackTrace();
		}
		return result;
	}
}
