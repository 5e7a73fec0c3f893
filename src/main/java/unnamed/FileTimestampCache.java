/*
 * Process-wide cache that maps an image URL to the last-modified time of its bitmap file as a
 * decimal string, with "" meaning there is no usable file. getTimestamp answers fixed ids and
 * codes that OrgDao can name with "". Any other URL has its file read once and the answer
 * remembered. refreshTimestamp re-reads the file and overwrites the entry, and both methods store
 * through put.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileTimestampCache {

	private static volatile FileTimestampCache instance = null;
	private final static Object LOCK = new Object();

	private static int maxEntries = 200;
	private Map<String, String> timestamps = null;

	/**
	 * Double-checked locking. Because instance is volatile, another thread cannot see a half-built
	 * object.
	 */
	public static FileTimestampCache getInstance() {
		if (instance == null) {

			synchronized (LOCK) {
				if (instance == null) {

					instance = new FileTimestampCache();

				}
			}
		}
		return instance;
	}

	private FileTimestampCache() {

		timestamps = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	}

	public String getTimestamp(String url) {

		// These fixed ids return "" and are not stored in the map.
		if (url.equals("800") || url.equals(AppConstants.TEAM_ID) || url.equals("901")) {

			return "";

		} else if (timestamps.containsKey(url)) {

			return timestamps.get(url);

		}
		// 加入到map里，避免重复查询

		String uid = AccountManager.getInstance().getUserId();
		OrgDao orgdao = new OrgDao(uid);
		if (orgdao != null && !StringUtils2.isEmpty(orgdao.getOrgNameByCode(url))) {

			put(url, "");
			return "";

		}

		// 获取文件时间并加入到map里

		String value = "";
		File filefull = new File(BitmapCache.getInstance().getFilePath(url));

		if (filefull.exists()) {

			// An empty file is deleted and reported as "".
			if (filefull.length() == 0) {

				filefull.delete();
				value = "";

			} else {

				value = "" + filefull.lastModified();

			}

		} else {

			value = "";

		}

		put(url, value);

		return value;
	}

	private void put(String url, String value) {
		synchronized (timestamps) {
			// The map keeps insertion order, so once it holds 200 entries the oldest-inserted key
			// is dropped first. Locking the synchronized map itself makes the check, the eviction
			// and the put one atomic step.
			if (timestamps.size() >= maxEntries) {
				timestamps.remove(timestamps.keySet().iterator().next());
			}
			timestamps.put(url, value);
		}
	}

	public void refreshTimestamp(String url) {

		File filefull = new File(BitmapCache.getInstance().getFilePath(url));
		String value = "";
		if (filefull.exists()) {

			value = "" + filefull.lastModified();

		}

		put(url, value);

	}

}
