package unnamed;

import java.io.Serializable;

/** One entry of a fetched list page: id, title, link and its image (with the local cache file). */
public class ListItem implements Serializable {
    public String id;
    public String title;
    public String url;
    public String imageUrl;
    public String imagePath;
    public String flag;
}
