package unnamed;

import android.content.Context;
import android.text.SpannableString;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

/** Display texts of chat messages. */
public class SpannableTextBuilder {
    /** Follows the sender's name in the summary of a received intercom message. */
    public static final String INTERCOM_SUFFIX = "发起了对讲";
    public static final String UNKNOWN_TEXT = "[未知消息]";

    /** The text of a text message as shown in a list. */
    public static CharSequence buildSpannable(Context context, String text) {
        return new SpannableString(text == null ? "" : text);
    }

    /** A call record: its "text" parameter, else the plain call label. */
    public static CharSequence buildSipCallText(SIXmppMessage message) {
        HashMap<String, String> params = OnconIMMessage.parseExtMsg(
                message.textContent == null ? "" : message.textContent);
        String text = params.get("text");
        if (text != null && text.length() > 0) {
            return text;
        }
        return "[" + MyApplication.getInstance().getString(R.string.im_sip_call) + "]";
    }

    /** A notice's text: its "text" parameter, else the whole message text. */
    public static String build(SIXmppMessage message) {
        String content = message.textContent == null ? "" : message.textContent;
        String text = OnconIMMessage.parseExtMsg(content).get("text");
        return text != null && text.length() > 0 ? text : content;
    }

    /** A location message's place text, longitude and latitude (its "loc", "long" and "lat" parameters). */
    public static String[] splitLocation(String text) {
        HashMap<String, String> params = OnconIMMessage.parseExtMsg(text);
        return new String[] { params.get("loc"), params.get("long"), params.get("lat") };
    }
}
