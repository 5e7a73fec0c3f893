package unnamed;

/** Receives one answer of the BridgeWebView bridge (a JSON text). */
public interface ResponseCallback {
	void onResult(String data);
}
