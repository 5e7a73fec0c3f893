package unnamed;

import java.util.Map;

public class HttpResponse {
    /** The HTTP status code. */
    public final int statusCode;

    /** Response headers. */
    public final Map<String, String> headers;

    /** Response from the network. */
    public final byte[] data;

    public HttpResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data =  data.clone();
        this.headers = headers;
    }

}
