package unnamed;

/**
 * 支付服务器返回 errcode 不为 0。
 */
public class PayServerException extends PayException {
	public PayServerException(String message) {
		super(message);
	}
}
