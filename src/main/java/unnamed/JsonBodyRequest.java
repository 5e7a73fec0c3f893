/*
 * A request whose body is a caller-supplied JSON string encoded as UTF-8. It replaces the
 * form-encoded body and content type of BaseRequest2.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class JsonBodyRequest<T> extends BaseRequest2<T> {

    /**
     * Built once per class as "application/json; charset=utf-8".
     */
    private static final String contentType = String.format(
            "application/json; charset=%s", "utf-8");

    private String body;

    public JsonBodyRequest(int method, String url) {
        super(method, url);
    }

    public JsonBodyRequest(int method, String url, String body) {
        super(method, url);
        this.body = body;
    }
   
    @Override
    public String getBodyContentType() {
        return contentType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body means getBody returns null, so no body or Content-Type is written.
            return (body == null) ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }

}
