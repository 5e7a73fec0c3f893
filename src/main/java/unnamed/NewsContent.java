package unnamed;

import java.util.List;

/** A news message: its header fields and its list of news items. */
public class NewsContent {

	public String title;
	private String type, id, name, brief, image, url, count;
	private List<NewsItem> newsList;

	public void setType(String type) { this.type = type; }

	public void setId(String id) { this.id = id; }

	public void setName(String name) { this.name = name; }

	public void setBrief(String brief) { this.brief = brief; }

	public void setImage(String image) { this.image = image; }

	public void setUrl(String url) { this.url = url; }

	public void setCount(String count) { this.count = count; }

	public void setNewsList(List<NewsItem> newsList) { this.newsList = newsList; }

	public List<NewsItem> getNewsList() { return newsList; }

	/** The headline of a multi-item message: its first item's name. */
	public String getSummary() {
		return newsList == null || newsList.isEmpty() ? brief : newsList.get(0).getName();
	}
}
