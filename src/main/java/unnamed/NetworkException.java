package unnamed;

/** 连接失败，没有得到响应 */
public class NetworkException extends PayException {
	public NetworkException(Throwable cause) {
		super(cause);
	}
}
