package unnamed;

/**
 * 支付失败（网络、服务器或数据错误）。
 */
public class PayException extends Exception {
	public PayException(String message) {
		super(message);
	}

	public PayException(Throwable cause) {
		super(cause);
	}

	/** 提示给用户的只有错误信息 */
	@Override
	public String toString() {
		return getMessage();
	}
}
