package unnamed;

import com.ralreno.oncon.api.core.im.data.IMDataDB;

/** The logged-in user's groups, read from the IM database; logout drops it with the session. */
public class ConnectionManager2 {

	private static ConnectionManager2 instance;

	public static synchronized ConnectionManager2 getInstance() {
		if (instance == null) {
			instance = new ConnectionManager2();
		}
		return instance;
	}

	private ConnectionManager2() {
		ChatDataCleaner.getInstance();
	}

	public static synchronized boolean hasInstance() {
		return instance != null;
	}

	public void logout() {
		synchronized (ConnectionManager2.class) {
			instance = null;
		}
	}

	/** null when the user is not in that group. */
	public GroupInfo getGroupInfo(String groupId) {
		return IMDataDB.getInstance().getGroupById(groupId);
	}

	public boolean hasGroup(String groupId) {
		return getGroupInfo(groupId) != null;
	}
}
