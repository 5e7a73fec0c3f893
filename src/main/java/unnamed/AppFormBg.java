package unnamed;

/** One row of the app_form_bg table: a web app's cached form item. */
public class AppFormBg {
	public String appId;
	public String fnCode;
	public String itemId;
	public String content;
	public String attachment;
	public String status;
}
