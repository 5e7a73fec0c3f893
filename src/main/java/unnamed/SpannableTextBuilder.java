package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;
import java.util.regex.Pattern;

/** Display texts of chat messages. */
public class SpannableTextBuilder {
    /** Follows the sender's name in the summary of a received intercom message. */
    public static final String INTERCOM_SUFFIX = "发起了对讲";
    public static final String UNKNOWN_TEXT = "[未知消息]";
    /** The side margins and padding of a message bubble, in pixels (a text row's width is the screen's less these). */
    public static int contentMarginLeft = 120;
    public static int contentMarginRight = 30;
    public static int contentPadding = 40;
    /** Where recorded voice messages are kept. */
    public static final String AUDIO_DIR = Environment.getExternalStorageDirectory().getPath() + "/com.ralreno.oncon/oncon/audio/";
    /** The side margins of a system notice row, in pixels. */
    public static int SYSTEM_MSG_MARGIN = 80;
    /** The whole text of a SIP (network call) notice, in its two spellings; such a message shows as a SIP row. */
    public static final String SIP_MESSAGE_TEXT = "[网络电话]";
    public static final String SIP_MESSAGE_ALT_TEXT = "[网络电话邀请]";
    /** A text that holds HTML markup (a tag such as <br/>, <a href=...>, <b>). */
    public static final Pattern richTextPattern = Pattern.compile("<(/?[a-zA-Z]+)[^>]*>");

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

    /** The text that a row shows: a text message's text, else the message's summary. */
    public static CharSequence getMessageText(Context context, SIXmppMessage message) {
        if (message.contentType != SIXmppMessage.ContentType.TYPE_TEXT) {
            return ImMessageUtils.buildMessagePreview(message, new ContactNameCache(context), false);
        }
        return message.textContent == null ? "" : message.textContent;
    }

    /** Markup as styled text, its links clickable in the view. */
    public static CharSequence buildRichText(Context context, String html, TextView view) {
        return Html.fromHtml(html);
    }

    /** Plain text with its web addresses, e-mail addresses and phone numbers as links; size is the text size in dp. */
    public static CharSequence buildText(String text, int size) {
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        return spannable;
    }
}
