package unnamed;

/** A banner of the app centre: its picture and the page it points to. */
public class BannerItem {
    public String id;
    public String title;
    public String imageUrl;
    public String linkUrl;
}
