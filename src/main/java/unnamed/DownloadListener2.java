package unnamed;

/** Progress of an AppDownloader download. */
public interface DownloadListener2 {
	/** The total size in bytes (-1 when the server does not say). */
	void onStart(int total);

	/** op 0 adds pos bytes to the downloaded size, 1 sets it to pos, 2 means the download failed. */
	void onProgress(int pos, int op);
}
