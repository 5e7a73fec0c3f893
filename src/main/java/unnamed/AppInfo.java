package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** A web or native app of the app center (or a catalog holding apps), as the app server lists it. */
public class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String appId;
	public String name;
	public String appName;
	public String catalogId;
	public ArrayList<AppInfo> children;
	public String ownerId;
	public String groupId;
	public String groupName;
	public String groupInfo;
	/** "web" or a native type. */
	public String appType;
	/** "1": the download is a package to unpack. */
	public String packageType;
	public String packageName;
	public String url;
	public String downloadUrl;
	public String iconUrl;
	public String appKey;
	public String version;
	public String priceText;
	public String status;
	public String extraParam;
	public String custParam;
	public String type;
	public String description;
	public String rating;
	public String downloadCount;
	public String apkUrl;
	public String filePath;
	public String platform;
	public String installUrl;
	public String loadUrl;
	public String transactKey;
	public String appLogo;
	/** An integer as text (the stored order). */
	public String sort;
	public String bizCode;
	public String appVersion;
	public boolean installed;
	public final AtomicBoolean downloading = new AtomicBoolean(false);
	public int downloadedSize;
	public int totalSize;
}
