package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** What ScanNFCByJSActivity reads of a tag itself; its text form is the JSON that the page gets. */
public class NfcMainData {
    public String techType;
    public int totalMemory;
    public int userMemory;
    public String uid;
    public String tagName;
    public String vendor;

    @Override
    public String toString() {
        try {
            return new JSONObject().put("techType", techType).put("totalMemory", totalMemory)
                    .put("userMemory", userMemory).put("uid", uid).put("tagName", tagName)
                    .put("vendor", vendor).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
