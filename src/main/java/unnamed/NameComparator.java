package unnamed;

import java.util.Comparator;

/** Orders member rows {id, name, pinyin, section} by the pinyin of their names. */
public class NameComparator implements Comparator<String[]> {
    @Override
    public int compare(String[] a, String[] b) {
        return a[2].compareTo(b[2]);
    }
}
