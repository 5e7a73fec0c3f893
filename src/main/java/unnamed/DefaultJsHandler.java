package unnamed;

/** BridgeWebView's handler for a message that names no handler: it answers with an empty reply. */
public class DefaultJsHandler implements JsHandler {
	@Override
	public void handle(String data, ResponseCallback callBack) {
		if (callBack != null) {
			callBack.onResult("");
		}
	}
}
