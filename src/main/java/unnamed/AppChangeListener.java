package unnamed;

/** Told through the "LISTENER_APP_NOTI" listener list when the apps or their badge notices change. */
public interface AppChangeListener {
	void onAppsChanged();

	void onNoticeChanged(String appId, String notice);

	void onNoticeCleared(String appId);
}
