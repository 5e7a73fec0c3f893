package unnamed;

/** 非 200 且没有响应内容 */
public class EmptyResponseException extends PayException {
	public EmptyResponseException(HttpResponse response) {
		super("empty response");
	}
}
