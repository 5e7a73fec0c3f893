package unnamed;

/** Told when the web apps change or the web cache should be cleared (app listener key "LISTENER_WEBVIEW"). */
public interface DataChangeListener {
    void onWebAppChanged();

    void onClearWebCache();
}
