/*
 * Image request keyed by its url. Equality and hashing ignore skipCache, so two requests that
 * differ only in that flag are equal.
 */
package unnamed;

public class ImageUrl {
    public String url;
    public boolean skipCache = false;

    public ImageUrl(String url) {
        this.url = url;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {

            ImageUrl imageUrl = (ImageUrl) o;

            return url.equals(imageUrl.url);

        }
    }

    public int hashCode() {
        return url.hashCode();
    }

}
