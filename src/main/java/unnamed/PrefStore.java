package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 读取或存储于数据到shared preference中的辅助类
 */
public class PrefStore {
	/**
	 * Reads the copy in PayConfig first and falls back to preferences only while that copy is
	 * empty, so a value already in PayConfig wins.
	 */
	public static String getSessionId(Context context) {
		if (TextUtils.isEmpty(PayConfig.sessionId)) {
			PayConfig.sessionId = getPref(context, "sessionId");
		}
		return PayConfig.sessionId;
	}

	public static void saveSessionId(Context context, String sessionId) {
		PayConfig.sessionId = sessionId;
		putPref(context, "sessionId", sessionId);
	}

	/**
	 * Stores Base64 of the UTF-8 bytes in the "sp" file, and getPref reverses this. commit()
	 * writes synchronously on the calling thread. A null value throws at getBytes.
	 */
	private static void putPref(Context context, String key, String value) {
		byte[] encodeBytes;
		try {
			encodeBytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			encodeBytes = new byte[0];
		}
		context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit()
				.putString(key, Base64Util.encode(encodeBytes)).commit();
	}

	public static String getTradeNo(Context context) {
		if (TextUtils.isEmpty(PayConfig.tradeNo)) {
			PayConfig.tradeNo = getPref(context, "tradeNo");
		}
		return PayConfig.tradeNo;
	}

	public static void saveTradeNo(Context context, String tradeNo) {
		PayConfig.tradeNo = tradeNo;
		putPref(context, "tradeNo", tradeNo);
	}

	/**
	 * urlPay is only read in this class, never written.
	 */
	public static String getPayUrl(Context context) {
		if (TextUtils.isEmpty(PayConfig.urlPay)) {
			PayConfig.urlPay = getPref(context, "urlPay");
		}
		return PayConfig.urlPay;
	}
	public static void saveOrderId(Context context, String orderId){
		PayConfig.orderId = orderId;
		putPref(context, "orderId", orderId);
	}
	public static String getOrderId(Context context){
		if(TextUtils.isEmpty(PayConfig.orderId)){
			PayConfig.orderId = getPref(context, "orderId");
		}
		return PayConfig.orderId;
	}
	public static void saveOriginalId(Context context, String originalId){
		PayConfig.originalId = originalId;
		putPref(context, "originalId", originalId);
	}

	public static String getOriginalId(Context context){
		if(TextUtils.isEmpty(PayConfig.originalId)){
			PayConfig.originalId = getPref(context, "originalId");
		}
		return PayConfig.originalId;
	}
	/**
	 * A missing key gives an empty string, returned without decoding. A decode failure also yields
	 * an empty string.
	 */
	private static String getPref(Context context, String key) {
		String value = context.getSharedPreferences("sp", Context.MODE_PRIVATE)
				.getString(key, "");
		if (value != null && !value.equals("")) {
			try {
				value = new String(Base64Util.decode(value), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				value = "";
			}
		}
		return value;
	}
}
