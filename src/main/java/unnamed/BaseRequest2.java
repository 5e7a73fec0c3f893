/*
 * Holds an HTTP request's method code, URL and parameter map, and builds its body for a transport
 * to send. getBody asks the overridable getBodyParams hook for form fields. Only when that map is
 * non-empty does it URL-encode them in the charset from getParamsEncoding. HttpUrlStack sends the
 * separate getParams map as request headers. Subclasses supply parseResponse to turn the raw reply
 * into a Response.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public abstract class BaseRequest2<T> {

    /**
     * 请求路径
     */
    private final String url;

    /**
     * 请求方法类型
     */
    private final int method;

    /**
     * 请求参数
     */
    private Map<String, String> params;

    public BaseRequest2(int method, String url) {
        this.method = method;
        this.url = url;
    }

    /**
     * The map reference is kept as is, so later changes the caller makes to it show up in
     * getParams.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * 
     * 默认返回的参数为空.
     */
    protected Map<String, String> getBodyParams() {
        // With this default, getBody returns null, and no body is written for POST or PUT unless a
        // subclass overrides this or getBody.
        return null;
    }

    /**
     * key-value编码
     * 
     */
    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        // Builds key=value pairs, each followed by '&', so the result ends with a trailing '&'.
        // For example, {a: "x y"} in UTF-8 becomes "a=x+y&". An unknown charset name is rethrown
        // as an unchecked exception.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        }
        catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * 返回该请求的字节编码/
     * @return UTF-8.
     */
    protected String getParamsEncoding() {
        return "UTF-8";
    }

    /**
     * 请求时的字节编码和key-value编码合并处理。
     */
    public String getBodyContentType() {
        // The charset in the header comes from getParamsEncoding, so a subclass that changes the
        // encoding keeps the header and the body bytes in step.
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    public byte[] getBody() {
        Map<String, String> params = getBodyParams();
        // Null or empty body params give a null body, which writeBody in HttpUrlStack treats as
        // nothing to send.
        return (params != null && params.size() > 0) ? encodeParams(params, getParamsEncoding())
                : null;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        // Never returns null: an unset map reads as an empty immutable map, so callers can iterate
        // without a check.
        return params == null ? Collections.<String, String> emptyMap() : params;
    }

    /**
     * Parses the raw response content from the server.
     * 解析从server返回的数据，T对象。
     */
    abstract Response<T> parseResponse(HttpResponse httpResponse);

    /**
     * 请求超时设置，默认为20s。
     */
    public final int getTimeoutMs() {
        // Final, so every request in this hierarchy gets the same limit of 20000 ms.
        return 20000;
    }

}
