package unnamed;

import android.content.Context;

/**
 * 解析支付宝 PayTask.pay 返回的 "resultStatus={..};memo={..};result={..}"。
 */
public class AlipayResult {
	private String resultCode = "";
	private String resultData = "";

	public AlipayResult(Context context, String result) {
		if (result == null) {
			return;
		}
		for (String part : result.split(";")) {
			int eq = part.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = part.substring(eq + 1).trim();
			if (value.startsWith("{") && value.endsWith("}")) {
				value = value.substring(1, value.length() - 1);
			}
			if ("resultStatus".equals(key)) {
				resultCode = value;
			} else if ("result".equals(key)) {
				resultData = value;
			}
		}
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultData() {
		return resultData;
	}

	/**
	 * 0 成功，2 处理中，3 用户取消，-1 需提示的错误，1 失败
	 */
	public String getStatus(String code) {
		if ("9000".equals(code)) {
			return "0";
		} else if ("8000".equals(code)) {
			return "2";
		} else if ("6001".equals(code)) {
			return "3";
		} else if ("4000".equals(code) || "6002".equals(code)) {
			return "-1";
		}
		return "1";
	}

	public String getMessage(String code) {
		if ("4000".equals(code)) {
			return "系统异常";
		} else if ("6002".equals(code)) {
			return "网络连接出错";
		}
		return "支付失败";
	}
}
