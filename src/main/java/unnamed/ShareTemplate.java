package unnamed;

/** A share text fetched from the server for one channel. */
public class ShareTemplate {
	public String title;
	public String description;
	public String url;
}
