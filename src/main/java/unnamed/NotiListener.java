package unnamed;

/** Gets a server answer that the listener's screen shows (e.g. the company list sync, "LISTENER_SYNC_COMPANYLIST"). */
public interface NotiListener {
    void onServerResponse(ApiResult result);
}
