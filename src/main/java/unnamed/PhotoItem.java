package unnamed;

import java.io.Serializable;

/** A feed or web photo: url is the original (a relative path or a full http(s) url). */
public class PhotoItem implements Serializable {
    public String url;
    public String small;
    public String mid;
}
