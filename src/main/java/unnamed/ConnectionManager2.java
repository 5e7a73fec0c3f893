package unnamed;

import com.ralreno.oncon.api.SIXmppVideoConfInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;

import java.util.ArrayList;
import java.util.HashMap;

/** The logged-in user's groups, read from the IM database, and their running video conferences; logout drops it with the session. */
public class ConnectionManager2 {

	private static ConnectionManager2 instance;
	/** The groups' running video conferences by conference number (the group's id). */
	private final HashMap<String, SIXmppVideoConfInfo> confs = new HashMap<String, SIXmppVideoConfInfo>();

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

	/** The group's running video conference, or null. */
	public synchronized SIXmppVideoConfInfo getConfInfo(String groupId) {
		return confs.get(groupId);
	}

	public synchronized ArrayList<SIXmppVideoConfInfo> getConfInfos() {
		return new ArrayList<SIXmppVideoConfInfo>(confs.values());
	}

	public synchronized void putConfInfo(SIXmppVideoConfInfo info) {
		confs.put(info.confno, info);
	}

	public synchronized void removeConfInfo(String confno) {
		confs.remove(confno);
	}
}
