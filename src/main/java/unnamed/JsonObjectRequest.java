/*
 * Sends an optional JSONObject as the request body and parses the reply bytes, read as UTF-8 text,
 * into a JSONObject.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends JsonBodyRequest<JSONObject> {
    public JsonObjectRequest(int method, String url) {
        super(method, url);
    }

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest) {
        // A null JSONObject leaves the body null, so no body is written.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString());
    }

    @Override
    protected Response<JSONObject> parseResponse(HttpResponse httpResponse) {
        Response<JSONObject> response;
        try {
            String jsonString = new String(httpResponse.data, "UTF-8");
            LogUtil.debug("jsonObjectReq", jsonString);
            // The reply text is logged before parsing. A JSON syntax error becomes an error
            // Response rather than an exception, and RequestDispatcher then throws that error as a
            // PayException.
            response = Response.success(new JSONObject(jsonString));

        } catch (UnsupportedEncodingException e) {
            response = Response.error(new PayException(e));
        } catch (JSONException je) {
            je.printStackTrace();
            response = Response.error(new PayException("JSON转换错误"));
        }
        return response;
    }
}
