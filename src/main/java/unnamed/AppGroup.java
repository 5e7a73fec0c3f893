package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A group of apps in the app centre list (queryApps). */
public class AppGroup {
	public String id;
	public String name;
	public String info;
	public final List<AppInfo> apps = new ArrayList<AppInfo>();
}
