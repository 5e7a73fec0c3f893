package com.ralreno.onloc.receiver;

/**
 * A location client: started with a scan span (ms), it reports each requested fix to its
 * listeners, keyed by name.
 */
public interface LocaClient {
    void onCreate();

    void onStart();

    /** True when it is running and the last fix is older than the scan span. */
    boolean checkRule();

    void onStop();

    boolean requestLocation(boolean flag);

    int getScanSpan();

    void setScanSpan(int scanSpan);

    void addLocListener(LocListener locationListener, String key);

    void removeLocListener(String key);

    void removeAllLocListener();

    boolean isStart();
}
