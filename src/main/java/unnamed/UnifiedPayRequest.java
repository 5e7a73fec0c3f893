package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts order XML to the unified-pay endpoint and keeps the session cookie from the reply, which
 * the choose-pay and SMS requests later send back.
 */
public class UnifiedPayRequest {
    private RequestDispatcher<JSONObject> jsonClient = new RequestDispatcher<>();
    private JsonObjectRequest payRequest;

    public UnifiedPayRequest(final Context context) {
        Log.e("advURL!!", PrefStore.getPayUrl(context) + "/unified-pay.html");
        payRequest = new JsonObjectRequest(1,PrefStore.getPayUrl(context) + "/unified-pay.html") {
            @Override
            protected Response<JSONObject> parseResponse(HttpResponse response) {
                String session = response.headers.get("Set-Cookie");
                Log.d("code", response.statusCode+"");
                if (!TextUtils.isEmpty(session)) {
                    // Keeps only the text before the first ';', the name=value pair without
                    // attributes. Example: "SID=ab12; Path=/" is stored as "SID=ab12".
                    PrefStore.saveSessionId(context, session.substring(0, session.indexOf(";")));
                }
                return super.parseResponse(response);
            }
        };
    }

    public String postXml(String xml) throws JSONException, PayServerException, PayException {
        JSONObject object = new JSONObject();
        object.put("xml", xml);
        payRequest.setBody(object.toString());
        object = jsonClient.dispatch(payRequest, new HttpUrlStack());
        // getInt throws JSONException if errcode is absent, so such a reply surfaces as
        // JSONException rather than PayServerException.
        int errcode = object.getInt("errcode");
        if (errcode != 0) {
            throw new PayServerException(object.getString("errmsg"));
        }

        // Returns the whole reply object as a string, not a single field.
        return object.toString();
    }
}
