package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The picked contacts: numbers and names, in the same order, each read comma-joined. */
public class SelectedContacts {
    private final List<String> numbers = new ArrayList<String>();
    private final List<String> names = new ArrayList<String>();

    public synchronized void add(String number, String name) {
        numbers.add(number);
        names.add(name == null || name.length() == 0 ? number : name);
    }

    public synchronized String getNumbers() {
        return join(numbers);
    }

    public synchronized String getNames() {
        return join(names);
    }

    synchronized void clear() {
        numbers.clear();
        names.clear();
    }

    private static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
