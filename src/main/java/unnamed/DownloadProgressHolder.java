package unnamed;

/** A download's app, handed from the download thread to the list's handler. */
public class DownloadProgressHolder {
    public AppInfo appInfo;
}
