package unnamed;

/** 服务器返回了非 200 的状态 */
public class ServerException extends PayException {
	public ServerException(HttpResponse response) {
		super("HTTP " + response.statusCode);
	}
}
