package com.ralreno.oncon.application;

import android.app.Activity;
import android.app.Application;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.DaemonThread;
import unnamed.DeviceInfo;
import unnamed.LocaleHelper;


/** The application: keeps the activity stack, the preferences, the listeners and some run state. */
public class MyApplication extends Application {

    public static String mainActivityClassName = "com.ralreno.oncon.activity.FragmentMainActivity";
    public static String changeMobileActivity = "com.ralreno.oncon.activity.BaseRegisterActivity3";
    public static boolean notificationCleared = false;

    private static MyApplication instance;

    public AppPreferences preferences;
    public ActivityStack activityStack = new ActivityStack();
    public LocationManager locationManager;
    public String defaultLocale;
    public boolean inForeground;
    public boolean lockShown;
    public boolean lockShowing;
    public Date lastResumeTime = new Date();

    private final Map<String, List<Object>> listeners = new HashMap<String, List<Object>>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = new AppPreferences(this);
        defaultLocale = Locale.getDefault().toString();
        LocaleHelper.saveSystemLanguage(this, Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        registerActivityLifecycleCallbacks(activityStack);
        DeviceInfo.listenSignalStrength(this);
        new DaemonThread().start();
    }

    public synchronized void addListener(String key, Object listener) {
        List<Object> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<Object>();
            listeners.put(key, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(String key, Object listener) {
        List<Object> list = listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** A copy of the listeners registered under key (never null), as the type the caller expects. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> getListeners(String key) {
        List<Object> list = listeners.get(key);
        return (List<T>) (list == null ? new ArrayList<Object>() : new ArrayList<Object>(list));
    }

    /** The running activities, oldest first; kept through the lifecycle callbacks. */
    public static class ActivityStack implements ActivityLifecycleCallbacks {
        private final List<Activity> activities = new ArrayList<Activity>();

        public synchronized Activity getTopActivity() {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }

        /** Finishes every running activity of the given class. */
        public synchronized void finishActivities(Class<?> cls) {
            for (Activity a : new ArrayList<Activity>(activities)) {
                if (a.getClass() == cls) {
                    a.finish();
                }
            }
        }

        /** Finishes every running activity except those of the given class. */
        public synchronized void finishAllExcept(Class<?> cls) {
            for (Activity a : new ArrayList<Activity>(activities)) {
                if (a.getClass() != cls) {
                    a.finish();
                }
            }
        }

        public synchronized void onActivityCreated(Activity a, Bundle b) {
            activities.remove(a);
            activities.add(a);
        }

        public synchronized void onActivityResumed(Activity a) {
            activities.remove(a);
            activities.add(a);
        }

        public synchronized void onActivityDestroyed(Activity a) {
            activities.remove(a);
        }

        public void onActivityStarted(Activity a) {
        }

        public void onActivityPaused(Activity a) {
        }

        public void onActivityStopped(Activity a) {
        }

        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }
    }
}
