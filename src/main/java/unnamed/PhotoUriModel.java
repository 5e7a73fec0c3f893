package unnamed;

/** A photo by its uri: an http(s) url, or a content or file uri on the device. */
public class PhotoUriModel {
    public final String uri;

    public PhotoUriModel(String uri) {
        this.uri = uri;
    }

    public boolean equals(Object o) {
        return o instanceof PhotoUriModel && uri.equals(((PhotoUriModel) o).uri);
    }

    public int hashCode() {
        return uri.hashCode();
    }
}
