package unnamed;

/** HTTP 401/403 */
public class AuthFailureException extends PayException {
	public AuthFailureException(HttpResponse response) {
		super("HTTP " + response.statusCode);
	}
}
