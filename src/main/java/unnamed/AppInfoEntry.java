package unnamed;

/** Per-app state kept by the app centre: installed version and the count of unread notices. */
public class AppInfoEntry {
	public String packageName;
	public String version;
	public int count;

	public static AppInfoEntry of(String packageName, String version) {
		AppInfoEntry entry = new AppInfoEntry();
		entry.packageName = packageName;
		entry.version = version;
		return entry;
	}
}
