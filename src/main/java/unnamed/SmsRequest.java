package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 积分抵用短信验证码的请求参数；toString() 是接在 getSms.html 后面的查询串。
 */
public class SmsRequest {
	private final String moneyDiscount;
	private final String channelCode;
	private final String userId;
	private final String pointNumber;

	public SmsRequest(String moneyDiscount, String channelCode, String userId, String pointNumber) {
		this.moneyDiscount = moneyDiscount;
		this.channelCode = channelCode;
		this.userId = userId;
		this.pointNumber = pointNumber;
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	@Override
	public String toString() {
		return "?moneyDiscount=" + encode(moneyDiscount) + "&channelCode=" + encode(channelCode)
				+ "&userId=" + encode(userId) + "&pointNumber=" + encode(pointNumber);
	}
}
