package unnamed;

import java.util.Comparator;

/** Newest blog first, by the numeric createTime (ms). */
public class BlogItemComparator implements Comparator<AppNotice> {
    @Override
    public int compare(AppNotice a, AppNotice b) {
        return Long.compare(time(b.createTime), time(a.createTime));
    }

    static long time(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
