/*
 * Describes a file to download from url and save at path. Equality and hashing use only id, so id
 * must be non-null and url and path are ignored.
 */
package unnamed;

public class DownloadTarget {
    public String url;
    public String path;
    public String id;

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {

            DownloadTarget t = (DownloadTarget) o;

            return id.equals(t.id);

        }
    }

    public int hashCode() {
        return id.hashCode();
    }

}
