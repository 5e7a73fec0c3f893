package com.ralreno.onloc.database;

import android.content.Context;

import java.util.HashMap;

/** The location module's database adapters, one of each, by name. */
public class DatabaseMan {
    private static DatabaseMan instance;
    private final Context context;
    private final HashMap<String, Object> adapters = new HashMap<String, Object>();

    private DatabaseMan(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DatabaseMan getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseMan(context);
        }
        return instance;
    }

    public synchronized Object getDbAdapter(String name) {
        Object adapter = adapters.get(name);
        if (adapter == null && "InfoCollectDbAdapter".equals(name)) {
            adapter = new InfoCollectDbAdapter(context);
            adapters.put(name, adapter);
        }
        return adapter;
    }
}
