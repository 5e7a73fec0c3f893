package unnamed;

/** One item of a news message: id, name and the page it opens. */
public class NewsItem {

	private String id, name, url;

	public void setId(String id) { this.id = id; }

	public void setName(String name) { this.name = name; }

	public String getName() { return name; }

	public void setUrl(String url) { this.url = url; }
}
