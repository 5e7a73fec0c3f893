package unnamed;

import android.widget.ProgressBar;

/** A download's progress bar and app, handed from the download thread to the row's handler. */
public class DownloadProgressHolder {
    public ProgressBar progressBar;
    public AppInfo appInfo;
}
