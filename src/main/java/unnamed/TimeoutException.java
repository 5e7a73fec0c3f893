package unnamed;

/** 连接或读取超时 */
public class TimeoutException extends PayException {
	public TimeoutException() {
		super("timeout");
	}
}
