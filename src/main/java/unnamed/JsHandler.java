package unnamed;

/** A native handler of BridgeWebView: gets the page's data (a JSON text) and answers through the callback. */
public interface JsHandler {
	void handle(String data, ResponseCallback callBack);
}
