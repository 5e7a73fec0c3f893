package com.ralreno.onloc.entry;

import java.util.LinkedHashSet;
import java.util.Set;

/** The customers chosen for a job plan, by telephone. */
public class CustomerChooserData {
    private static CustomerChooserData instance;
    private final Set<String> selected = new LinkedHashSet<String>();

    public static synchronized CustomerChooserData getInstance() {
        if (instance == null) {
            instance = new CustomerChooserData();
        }
        return instance;
    }

    public boolean isSelected(String tel) {
        return selected.contains(tel);
    }

    public void add(String tel) {
        selected.add(tel);
    }

    public void remove(String tel) {
        selected.remove(tel);
    }
}
