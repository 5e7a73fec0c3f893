/*
 * Image url that also carries a name. Equality uses only url and requires the exact class, so a
 * NamedImageUrl never equals a plain ImageUrl with the same url.
 */
package unnamed;

public class NamedImageUrl extends ImageUrl {
    public String name;

    public NamedImageUrl(String url) {
        super(url);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {

            NamedImageUrl imageUrl = (NamedImageUrl) o;

            return url.equals(imageUrl.url);

        }
    }

    public int hashCode() {
        return url.hashCode();
    }

}
