/*
 * Receives a payment outcome as an integer code, a message and extra detail text.
 */
package unnamed;

public interface PayCallback {

	void onPayResult(int resultCodeInt, String errStr, String additionalInfo);
}
