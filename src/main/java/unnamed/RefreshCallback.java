package unnamed;

/** Told when a sync has finished (app listener key "LISTENER_SYNC_WEB_APP"). */
public interface RefreshCallback {
    void onSyncFinished();
}
