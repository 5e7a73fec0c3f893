// Stand-in for dynamic-load-apk's DLPluginPackage: a loaded plugin APK (its PackageInfo and class loader).
package com.ryg.dynamicload.internal;

import android.content.pm.PackageInfo;

public class DLPluginPackage {
    public final String packageName;
    public final String dexPath;
    public final ClassLoader classLoader;
    public final PackageInfo packageInfo;

    public DLPluginPackage(ClassLoader classLoader, PackageInfo packageInfo, String dexPath) {
        this.classLoader = classLoader;
        this.packageInfo = packageInfo;
        this.dexPath = dexPath;
        this.packageName = packageInfo.packageName;
    }
}
