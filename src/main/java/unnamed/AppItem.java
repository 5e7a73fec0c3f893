package unnamed;

/** A group title row of the app centre (id matches AppInfo.groupId). */
public class AppItem {
	public String id;
	public String name;
}
