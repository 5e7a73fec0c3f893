package unnamed;

import android.text.Html;

/** The plain text of an HTML message, on one line, for the conversation list. */
public class HtmlMessageFormatter {

	public static String format(String html) {
		return Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim();
	}
}
