// Small working replacement for dynamic-load-apk's DLPluginManager: reads a plugin APK's PackageInfo, loads its
// classes with a DexClassLoader, and starts a plugin activity through the host (no proxy activity here).
package com.ryg.dynamicload.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import dalvik.system.DexClassLoader;

public class DLPluginManager {
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_CLASS = 2;

    private static DLPluginManager instance;
    private final Context context;
    private final HashMap<String, DLPluginPackage> packages = new HashMap<String, DLPluginPackage>();

    private DLPluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager(context);
        }
        return instance;
    }

    /**
     * Returns null when the file is not a readable APK. Each state of the file is read from a copy
     * of its own (the host keeps what it once read under a path), so a replaced APK loads anew.
     */
    public DLPluginPackage loadApk(String path) {
        File apk = new File(path);
        File copy = new File(context.getDir("plugins", Context.MODE_PRIVATE), apk.lastModified() + "_" + apk.length() + "_" + apk.getName());
        try {
            if (!copy.exists()) {
                Files.copy(apk.toPath(), copy.toPath());
            }
        } catch (IOException e) {
            return null;
        }
        String dexPath = copy.getPath();
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(dexPath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        if (info == null) {
            return null;
        }
        DLPluginPackage pkg = packages.get(info.packageName);
        if (pkg == null || !dexPath.equals(pkg.dexPath)) {
            ClassLoader loader = new DexClassLoader(dexPath, context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(),
                    null, context.getClassLoader());
            pkg = new DLPluginPackage(loader, info, dexPath);
            packages.put(info.packageName, pkg);
        }
        return pkg;
    }

    public int startPluginActivity(Context context, DLIntent dlIntent) {
        DLPluginPackage pkg = packages.get(dlIntent.getPluginPackage());
        if (pkg == null) {
            return START_RESULT_NO_PKG;
        }
        Intent intent = new Intent(dlIntent);
        intent.setComponent(new ComponentName(pkg.packageName, dlIntent.getPluginClass()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            return START_RESULT_NO_CLASS;
        }
        return START_RESULT_SUCCESS;
    }
}
