package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** The tag type, its standard and its user memory (Base64) as ScanNFCByJSActivity read them; the text form is JSON. */
public class NfcTagInfo {
    public String tagType;
    public String standard;
    public String memoryContent;

    @Override
    public String toString() {
        try {
            return new JSONObject().put("tagType", tagType).put("standard", standard)
                    .put("memoryContent", memoryContent).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
