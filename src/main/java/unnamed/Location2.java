package unnamed;

/** A place attached to a blog post. */
public class Location2 {
    public String longitude;
    public String latitude;
    public String locationContent;
    public String locationImg;
}
