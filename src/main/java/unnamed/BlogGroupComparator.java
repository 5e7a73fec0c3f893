package unnamed;

import java.util.Comparator;

/** Newest day first, by the group's createTime (ms). */
public class BlogGroupComparator implements Comparator<BlogGroup> {
    @Override
    public int compare(BlogGroup a, BlogGroup b) {
        return Long.compare(BlogItemComparator.time(b.createTime), BlogItemComparator.time(a.createTime));
    }
}
