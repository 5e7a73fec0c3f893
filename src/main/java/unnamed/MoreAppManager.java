/*
 * Manages the signed-in user's catalogue of add-on apps. It reads app records from a per-user
 * AppDatabase and works out whether each app is present locally and current. It downloads missing
 * or newer packages on a background thread and opens each app by its kind: installed native
 * package, zipped web package, dynamically loaded plugin APK, or weex page. Local files live under
 * appDir, where each downloaded archive is named after the last segment of its download URL and
 * web archives are unpacked beside it. getPackageInfo and needsUpgrade feed both the open path and
 * the button labels, and completed downloads usually re-run the open path. Notice changes are
 * pushed to listeners registered with the application under LISTENER_APP_NOTI.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.MoreAppDetailActivity;
import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.weex.LocalActivity;
import com.ralreno.oncon.weex.NetworkActivity;
import com.ralreno.oncon.widget.WebViewUI;
import com.ralreno.onloc.common.util.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MoreAppManager extends BaseManager {

	/**
	 * Shared download and unpack folder, fixed when the class loads, so MyApplication must already
	 * exist by then; getLocalPath, Installer and loadWebPackageInfo all resolve paths against it.
	 */
	public static final String appDir = MyApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator
			+ "app" + File.separator;
	/**
	 * Folder for cached app icons, chosen once in the constructor: external storage when an SD
	 * card is mounted, otherwise internal files.
	 */
	private String picDir;
	/**
	 * Created lazily by getCache for the current user id; callers should go through getCache
	 * rather than this field.
	 */
	private AppDatabase cache;

	private AppDownloader downloader;
	/**
	 * Holds download URLs while their download is in flight; the download listeners remove an
	 * entry on completion or failure, and loadWebPackageInfo refuses to read a package whose URL
	 * is still present.
	 */
	public AppFileCache fileCache;
	public final Installer installer = new Installer();

	/** Installs a downloaded package by its kind: a web package is unpacked where loadWebPackageInfo reads it, a native APK goes to the package installer. */
	public class Installer {
		/**
		 * The choice rests on the file suffix alone and is case-sensitive, so a name ending in
		 * ".APK" would be unzipped instead of installed.
		 */
		public void install(String filePath) {
			if (filePath.endsWith(".apk")) {
				installApk(new File(filePath));
			} else {
				ZipUtils.unzip(filePath, appDir);
			}
		}
	}

	public MoreAppManager(Context context) {
		super(context);

		if (DeviceInfo.isSdCardMounted()) {
			picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName()
					+ File.separator + "pic" + File.separator + "app" + File.separator;
		} else {
			picDir = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "pic" + File.separator
					+ "app" + File.separator;
		}

		downloader = new AppDownloader(context);
		fileCache = new AppFileCache(context);
	}

	@Override
	public void onInit() {}

	@Override
	public void initCache() {
		cache = new AppDatabase(AccountManager.getInstance().getUserId());
	}

	/**
	 * Lazy accessor, so every cache-backed method below works even if initCache was never called.
	 */
	public AppDatabase getCache() {
		if (cache == null) {
			initCache();
		}
		return cache;
	}


	/**
	 * Removes the database row and reports the app with status "2" to the stats reporter; for web
	 * apps with a download URL it also deletes both the unpacked folder and the archive.
	 */
	public void removeApp(AppInfo appInfo) {
		getCache().delete(appInfo.ownerId, appInfo.appId);
		appInfo.status = "2";
		AppStatsReporter stat = new AppStatsReporter(AccountManager.getInstance().getUserId());
		stat.report(appInfo);

		// hasPageUrl accepts exactly the URLs for which getLocalPath returns a non-empty path, so
		// the substring that follows always has input to cut.
		if ("web".equals(appInfo.appType) && hasPageUrl(appInfo)) {
			String localPath = getLocalPath(appInfo);
			// Drops the last four characters to get the unpacked folder; for example,
			// ".../app/demo.zip" becomes ".../app/demo".
			String appDirPath = localPath.substring(0, localPath.length() - 4);
			if (FileUtils.exists(appDirPath)) {
				FileUtils.deleteDir(new File(appDirPath));
			}
			if (FileUtils.exists(localPath)) {
				new File(localPath).delete();
			}
		}
	}

	public ArrayList<AppItem> getAppList() {
		return getCache().getAppItems();
	}

	public AppInfo getApp(String appId) {
		return getCache().getApp(appId);
	}

	/**
	 * Returns a mixed list of AppInfo and AppGroup, searching by keyword when one is given. For
	 * example, apps A(g1), B(g2), C(g1) and D(no group) give [g1{A,C}, g2{B}, D].
	 */
	public List<Object> queryApps(String groupType, String status, String keyword) {
		List<Object> resultList = new ArrayList<Object>();
		Map<String, AppGroup> clazzMap = new HashMap<String, AppGroup>();

		List<AppInfo> tmpList = StringUtils2.isEmpty(keyword)
				 ? getCache().queryApps(groupType, status)
				: getCache().searchApps(groupType, status, keyword);
		// The map collects one AppGroup per distinct group id. An app with no group id still adds
		// its own key, so one grouped app plus one ungrouped app is enough to switch to grouped
		// output.
		for (AppInfo appInfo : tmpList) {
			if (!clazzMap.containsKey(appInfo.groupId)) {
				AppGroup g = new AppGroup();
				g.id = appInfo.groupId;
				g.name = appInfo.groupName;
				g.info = appInfo.groupInfo;
				clazzMap.put(g.id, g);
			}
		}
		if (clazzMap.size() > 1) {
			for (AppInfo appInfo : tmpList) {
				// Ungrouped apps stay at their own position in the result rather than being
				// collected into a group.
				if (StringUtils2.isEmpty(appInfo.groupId)) {
					resultList.add(appInfo);
					continue;
				}
				boolean isFind = false;
				for (int i = 0; i < resultList.size(); i++) {
					if (resultList.get(i) instanceof AppGroup) {
						AppGroup sg = (AppGroup) resultList.get(i);
						if (sg.id.equals(appInfo.groupId)) {
							sg.apps.add(appInfo);
							isFind = true;
							break;
						}
					}
				}
				// First member of a group: the group is inserted where that app appeared, and
				// later members are found by the scan above.
				if (!isFind) {
					clazzMap.get(appInfo.groupId).apps.add(appInfo);
					resultList.add(clazzMap.get(appInfo.groupId));
				}
			}
		} else {
			// With at most one group, grouping adds nothing, so the flat list is returned as is.
			resultList.addAll(tmpList);
		}
		
		return resultList;
	}

	/**
	 * Produces {"cust_param": ...}; with org.json a null custParam removes the key and yields
	 * "{}".
	 */
	public String buildCustParam(AppInfo appInfo) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("cust_param", appInfo.custParam);
		} catch (JSONException e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		}
		return jo.toString();
	}

	/**
	 * Starts the system installer for a downloaded APK. Any failure, such as a missing
	 * FileProvider authority, is printed and otherwise ignored.
	 */
	public void installApk(File file) {

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// 为目标activity设置一个新栈
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			if (Build.VERSION.SDK_INT >= 24) {// 判断版本是否在7.0以上
				Uri apkUri = FileProvider.getUriForFile(context,
						context.getApplicationContext().getPackageName() + ".provider", file);

				intent.setDataAndType(apkUri, context.getContentResolver().getType(apkUri));// 设置Uri和类型

			} else {
				// the installer reads the file from the app's own files: readable to it, still writable by the app alone
				file.setReadable(true, false);
				file.getParentFile().setExecutable(true, false);
				// API 23 sets the MIME type from the file extension; older releases address the
				// package installer activity directly with the APK MIME type.
				if (Build.VERSION.SDK_INT == 23) {
					intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
				} else {
					intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");// 设置Uri和类型
				}
			}

			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shorthand for openApp with no download listener and without finishing the calling activity.
	 */
	public void open(AppInfo appInfo, AppRequestParams params) {
		openApp(appInfo, params, false, null);
	}

	/**
	 * Routes by appType. Native and plugin apps go through the dialog-based checkAndOpen, and
	 * fromOpen decides whether the current Activity finishes afterwards. Web and weex apps go
	 * through openOrDownload. Web, plugin and weex apps without a usable download URL are opened
	 * straight from appInfo.url.
	 */
	public void openApp(AppInfo appInfo, AppRequestParams params, boolean fromOpen, 
			DownloadListener2 downloadListener) {
		if ("native".equals(appInfo.appType)) {
			if ("1".equals(appInfo.packageType)) {
				super.showToast(R.string.app_package_type_info);
				return;
			}
			checkAndOpen(appInfo, params, fromOpen);
		} else if ("web".equals(appInfo.appType)) {
			if (!hasPageUrl(appInfo)) {
				openLocalPage(appInfo, params, false, null);
				return;
			}
			openWithListener(appInfo, params, downloadListener);
		} else if ("plugin".equals(appInfo.appType)) {
			if (!hasPageUrl(appInfo)) {
				launchPlugin(appInfo, null, params);
				return;
			}
			checkAndOpen(appInfo, params, fromOpen);
		} else if ("weex".equals(appInfo.appType)) {
			if (!hasPageUrl(appInfo)) {
				openNativeApp(appInfo, null, params);
				return;
			}
			openWithListener(appInfo, params, downloadListener);
		} else {
			if ("1".equals(appInfo.packageType)) {
				super.showToast(R.string.app_package_type_info);
				return;
			}
			super.showToast(R.string.parameter_error);
		}
	}

	private void openLocalPage(AppInfo appInfo, AppRequestParams params, boolean isUpdate, WebViewUI webViewUI) {
		if (!TextUtils.isEmpty(appInfo.url)) {
			try {
				String url = appInfo.url;
				if (appInfo.appType.equals("weex")) {
					Intent intent = new Intent(context, LocalActivity.class);

					String localPath = getLocalPath(appInfo);
					String appDirPath = localPath.substring(0, localPath.length() - 4) + "/";

					intent.putExtra("url", appDirPath + appInfo.url);
					context.startActivity(intent);
				} else {

					if (isUpdate) {
						String localPath = getLocalPath(appInfo);
						String appDirPath = localPath.substring(0, localPath.length() - 4) + "/";
						url = "file://" + appDirPath + appInfo.url;
					}

					// Both branches make the same call; the only difference is that extraParam is
					// forwarded when present and "" otherwise.
					if (!TextUtils.isEmpty(appInfo.extraParam)) {
						WebUrlLauncher webUrlLauncher = new WebUrlLauncher(context);
						webUrlLauncher.openUrl(appInfo.appId, url, appInfo.appName, true, appInfo.appKey,
								params == null ? "" : params.name,
								appInfo.extraParam, params == null ? "" : params.enterid, webViewUI);
					} else {
						WebUrlLauncher webUrlLauncher = new WebUrlLauncher(context);
						webUrlLauncher.openUrl(appInfo.appId, url, appInfo.appName, true, appInfo.appKey,
								params == null ? "" : params.name,
								"", params == null ? "" : params.enterid, webViewUI);
					}

				}
			} catch (Exception e) {
				Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
			}
			deleteApp(appInfo.appId);
		} else {
			// An empty url cannot be opened, so the user gets the package-type hint or a generic
			// parameter error instead.
			if ("1".equals(appInfo.packageType)) {
				super.showToast(R.string.app_package_type_info);
				return;
			}
			super.showToast(R.string.parameter_error);
		}
	}

	private void openWithListener(AppInfo app, AppRequestParams parms, DownloadListener2 downloadListener) {
		openOrDownload(app, parms, downloadListener, null);
	}

	/**
	 * Opens an app inside the given WebViewUI for the current user, looked up by enter code and
	 * mobile. A missing package is downloaded first behind a progress dialog.
	 */
	public void openInWebView(final Activity activity, final WebViewUI webViewUI, String appId) {
		final AppInfo appInfo = getApp(appId);
		final AppRequestParams params = new ContactDao(AccountManager.getInstance().getUserId())
				.findMemberByEnterCodeAndMobile(MyApplication.getInstance().preferences.getEnterCode(), AccountManager.getInstance().getMobile());
		if (appInfo != null) {
			openOrDownload(appInfo, params, new DownloadListener2() {

				@Override
				public void onStart(int total) {
					// Download callbacks can arrive on the worker thread started by downloadApp,
					// so UI work is posted with runOnUiThread.
					appInfo.totalSize = total;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showProgressDialog(R.string.wait, true);
						}
					});
				}

				@Override
				public void onProgress(int pos, int result) {
					// Result 2 means the download failed: the in-flight flag and the fileCache
					// entry are cleared so a later attempt can start again.
					if (result == 2) {
						appInfo.downloading.set(false);
						fileCache.remove(appInfo.downloadUrl);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(R.string.download_failed);
								hideProgressDialog();
							}
						});
					} else {
						if (result == 0) {
							// Result 0 adds a chunk size and result 1 sets an absolute position.
							// For example, with a total of 1000, chunks of 400 and 600 reach 1000,
							// and the download counts as finished.
							appInfo.downloadedSize += pos;
						} else if (result == 1) {
							appInfo.downloadedSize = pos;
						}

						if (appInfo.downloadedSize >= appInfo.totalSize) {
							appInfo.downloading.compareAndSet(true, false);
							fileCache.remove(appInfo.downloadUrl);
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (appInfo.downloadedSize >= appInfo.totalSize) {
									hideProgressDialog();
									// With the archive now present, this second call finds the
									// package and opens it rather than downloading again.
									openOrDownload(appInfo, params, null, webViewUI);
								}
							}
						});
					}
				}
			}, webViewUI);
		}
	}

	/**
	 * With no local package, this only starts a download and the listener decides what happens
	 * next. Otherwise the local copy opens immediately, and if the catalogue version is newer, an
	 * update downloads in the background for the next launch.
	 */
	public void openOrDownload(final AppInfo appInfo, final AppRequestParams params, DownloadListener2 downloadListener, WebViewUI webViewUI) {
		if (getPackageInfo(appInfo) == null) {
			downloadApp(appInfo, downloadListener, false);
		} else {
			openLocalPage(appInfo, params, true, webViewUI);

			if (needsUpgrade(appInfo, null)) {
				downloadApp(appInfo, new DownloadListener2() {
					public void onStart(int total) {
						appInfo.totalSize = total;
					}

					// result: 0 adds to the downloaded size, 1 sets it, 2 means the download failed
					public void onProgress(int pos, int result) {
						if (result == 2) {
							appInfo.downloading.set(false);
							fileCache.remove(appInfo.downloadUrl);
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									showToast(R.string.download_failed);
									hideProgressDialog();
								}
							});
						}

						else {
							if (result == 0) {
								appInfo.downloadedSize += pos;
							} else if (result == 1) {
								appInfo.downloadedSize = pos;
							}

							if (appInfo.downloadedSize >= appInfo.totalSize) {
								appInfo.downloading.compareAndSet(true, false);
								fileCache.remove(appInfo.downloadUrl);
							}
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									if (appInfo.downloadedSize >= appInfo.totalSize) {
										hideProgressDialog();
										// The update is downloaded with isUpdate true; on
										// completion, the file "<name>_temp" is renamed onto the
										// archive name, so the next loadWebPackageInfo unpacks the
										// new version.
										new File(appDir + removeExtension(getFileName(appInfo.downloadUrl)) + "_temp")
												.renameTo(new File(appDir + getFileName(appInfo.downloadUrl)));
									}

								}
							});

						}
					}
				}, true);

				// Only upgraded apps are recorded here; plain opens are not.
				RecentAppStore.getInstance(context.getApplicationContext()).record(appInfo, System.currentTimeMillis());
			}

		}
	}

	/**
	 * The downloading flag makes this a no-op while a download for the same AppInfo is already
	 * running, so repeated taps start only one thread.
	 */
	public void downloadApp(final AppInfo appInfo, DownloadListener2 downloadListener, final boolean isUpdate) {
		if (appInfo.downloading.compareAndSet(false, true)) {
			if (!NetworkStatusCheck.isNetworkConnected(context)) {
				// The flag is reset when there is no network, so the user can retry once
				// connectivity returns.
				appInfo.downloading.set(false);
				showToast(R.string.no_network);
			} else {
				final DownloadListener2 fDownloadListener = downloadListener;
				appInfo.filePath = getLocalPath(appInfo);
				new Thread() {
					public void run() {
						try {
							File file = new File(appDir);
							// The file is saved into appDir. A false return only resets the flag,
							// and the listener hears about failure only when an exception is
							// thrown.
							if (downloader.download(appInfo.downloadUrl, file, fDownloadListener, isUpdate)) {
								downloader.setFinished(true);
							} else {
								appInfo.downloading.set(false);
							}
						} catch (Exception e) {
							appInfo.downloading.set(false);
							if (fDownloadListener != null) {
								fDownloadListener.onProgress(0, 2);
							}
							e.printStackTrace();
						}
					}
				}.start();

			}
		}
	}

	public List<PackageInfo> getInstalledPackages() {
		// Activities are requested because resolveComponent falls back to the first declared
		// activity when an app has no url.
		return context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES);
	}

	/**
	 * Builds a synthetic PackageInfo for a web package: packageName is the appId and versionName
	 * comes from webprofile.json, so web apps share the version comparison used for native ones.
	 * Each call deletes and re-extracts the folder from the archive. If the archive is absent, the
	 * folder has just been removed, no profile is found, and the result is null.
	 */
	private PackageInfo loadWebPackageInfo(AppInfo appInfo) {
		PackageInfo packageInfo = null;
		// A download still in flight means the archive may be incomplete, so the package is
		// reported as absent.
		if (!fileCache.contains(appInfo.downloadUrl)) {
			String localPath = getLocalPath(appInfo);
			String appDirPath = localPath.substring(0, localPath.length() - 4);
			boolean isFinish = FileUtils.exists(appDirPath);
			if (isFinish) {
				FileUtils.deleteDir(new File(appDirPath));
			}
			if (FileUtils.exists(localPath)) {
				try {
					ZipArchive zipArchive = new ZipArchive(localPath);
					if (zipArchive.isValid()) {
						isFinish = ZipUtils.unzip(localPath, appDir);
					} else {
						isFinish = false;
						// An invalid archive is deleted, so the next open downloads it again.
						zipArchive.getFile().delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isFinish) {
				String webProfilePath = appDirPath + "/webprofile.json";
				if (FileUtils.exists(webProfilePath)) {
					try {
						JSONObject jo = new JSONObject(new String(FileUtils.readBytes(webProfilePath)));
						packageInfo = new PackageInfo();
						packageInfo.packageName = appInfo.appId;
						packageInfo.versionName = jo.getString("version");
					} catch (Exception e) {
						Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
					} 
				}
			}
		}
		return packageInfo;
	}

	/**
	 * Same lookup as getPackageInfo, but uses a caller-supplied installed-package list and handles
	 * only web, not weex, so needsUpgrade never reports an upgrade for weex apps. For native apps
	 * the list must be non-null.
	 */
	public PackageInfo findPackageInfo(AppInfo appInfo, List<PackageInfo> installedPackages2) {
		PackageInfo packageInfo = null;
		if ("plugin".equals(appInfo.appType)) {
			String localPath = getLocalPath(appInfo);
			if (FileUtils.exists(localPath)) {
				// A plugin is recognised by loading its downloaded APK through DLPluginManager. If
				// the APK is missing, the method falls through and returns null, since plugin
				// matches none of the later branches.
				DLPluginPackage pluginInfo = DLPluginManager.getInstance(context).loadApk(localPath);
				if (pluginInfo != null) {
					packageInfo = pluginInfo.packageInfo;
				}
				return packageInfo;
			}
		}
		if ("native".equals(appInfo.appType)) {
			for (PackageInfo pi : installedPackages2) {
				if (pi.packageName.equals(appInfo.packageName)) {
					return pi;
				}
			}
		} else if ("web".equals(appInfo.appType)) {
			packageInfo = loadWebPackageInfo(appInfo);
		}
		return packageInfo;
	}

	/**
	 * Returns null whenever the app is not present locally; openOrDownload and checkAndOpen use
	 * that null to mean "download first".
	 */
	public PackageInfo getPackageInfo(AppInfo appInfo) {
		if ("plugin".equals(appInfo.appType)) {
			String localPath = getLocalPath(appInfo);
			if (FileUtils.exists(localPath)) {
				DLPluginPackage pluginInfo = DLPluginManager.getInstance(context).loadApk(localPath);
				return pluginInfo != null ? pluginInfo.packageInfo : null;
			}
		}
		PackageInfo packageInfo = null;
		if ("native".equals(appInfo.appType)) {
			for (PackageInfo pi : getInstalledPackages()) {
				if (pi.packageName.equals(appInfo.packageName)) {
					return pi;
				}
			}
		} else if ("web".equals(appInfo.appType) || "weex".equals(appInfo.appType)) {
			packageInfo = loadWebPackageInfo(appInfo);
		}

		return packageInfo;
	}

	/**
	 * Reads an already cached icon only, named appId + "_" + the last URL segment. For example,
	 * appId "42" with ".../icon.png" gives picDir + "42_icon.png"; null if that file does not
	 * exist.
	 */
	public Bitmap getIcon(AppInfo appInfo) {
		Bitmap bm = null;
		if (!TextUtils.isEmpty(appInfo.iconUrl)) {
			String[] paths = appInfo.iconUrl.split("/");
			String savePicName = paths[paths.length - 1];
			File file = new File(picDir + appInfo.appId + "_" + savePicName);
			if (file.exists()) {
				bm = BitmapFactory.decodeFile(picDir + appInfo.appId + "_" + savePicName);
			}
		}
		return bm;
	}

	public String getPicDir() {
		return picDir;
	}
	
	public void updateButton(AppInfo appInfo, Button bt) {

		updateButtonState(appInfo, bt, false);
	}

	/**
	 * Shows the status label on a disabled button before the real state is known;
	 * updateButtonState later enables it.
	 */
	public void updateButtonInitial(AppInfo appInfo, Button bt) {
		if (appInfo != null) {
			bt.setEnabled(false);
			if ("0".equals(appInfo.status)) {
				if (TextUtils.isEmpty(appInfo.priceText)) {
					bt.setText(R.string.appcenter_more_app_free);
				} else {
					bt.setText(appInfo.priceText);
				}
			} else if ("1".equals(appInfo.status) || "2".equals(appInfo.status)) {
				bt.setText(R.string.app_set);
			} else {
				bt.setText("");
			}
		}
	}
	
	/**
	 * Status "0" shows the price or "free"; "1" chooses open, upgrade or download from local
	 * state; "2" shows install or download. isRecommend keeps the caller's button styling. Under
	 * status "1" or "2", app types other than web, plugin and native leave the button untouched.
	 */
	public void updateButtonState(AppInfo appInfo, Button bt, boolean isRecommend) {
		if (appInfo != null) {

			String appState = appInfo.status;
			String appType = appInfo.appType;

			if ("0".equals(appState)) {
				if (TextUtils.isEmpty(appInfo.priceText)) {
					bt.setText(R.string.appcenter_more_app_free);
				} else {
					bt.setText(appInfo.priceText);
				}
				bt.setEnabled(true);
			}else if ("1".equals(appState)) {
				if ("web".equals(appType) || "plugin".equals(appType)) {
					if (!hasPageUrl(appInfo)) {
						bt.setText(R.string.moreapp_open);
					} else {
						// A web or plugin app whose archive is missing shows download; an existing
						// archive shows upgrade only when the bundled version is older.
						if (FileUtils.exists(getLocalPath(appInfo))) {
							if (needsUpgrade(appInfo, null)) {
								bt.setText(R.string.upgrade);
							} else {
								bt.setText(R.string.moreapp_open);
							}
						} else {
							bt.setText(R.string.download);
						}

					}
					bt.setEnabled(true);
				} else if ("native".equals(appType)) {

					if (appInfo.installed) {
						bt.setText(R.string.moreapp_open);
					} else {
						// Needs the full installed-package list because findPackageInfo looks
						// native apps up by package name in it.
						if (needsUpgrade(appInfo, getInstalledPackages())) {
							bt.setText(R.string.upgrade);
						} else {
							bt.setText(R.string.download);
						}
					}
					bt.setEnabled(true);

				} 
			} else if ("2".equals(appState)) {
				if ("web".equals(appType) || "plugin".equals(appType)) {
					if (!hasPageUrl(appInfo)) {
						bt.setText(R.string.moreapp_install);
						if (!isRecommend) {
							bt.setBackgroundResource(R.drawable.moreapp_install_btn);
							bt.setTextColor(0xFFFFFFFF);
						}
					} else {
						if (FileUtils.exists(getLocalPath(appInfo))) {
							bt.setText(R.string.moreapp_install);
							if (!isRecommend) {
								bt.setBackgroundResource(R.drawable.moreapp_install_btn);
								bt.setTextColor(0xFFFFFFFF);
							}
						} else {
							bt.setText(R.string.download);
							if (!isRecommend) {
								bt.setBackgroundResource(R.drawable.moreapp_open_btn);
							}
						}

					}
					bt.setEnabled(true);
				} else if ("native".equals(appType)) {
					if (appInfo.installed) {
						bt.setText(R.string.moreapp_install);
						if (!isRecommend) {
							bt.setBackgroundResource(R.drawable.moreapp_install_btn);
							bt.setTextColor(0xFFFFFFFF);
						}

					} else {
						bt.setText(R.string.download);
						if (!isRecommend) {
							bt.setBackgroundResource(R.drawable.moreapp_open_btn);
						}
					}
					bt.setEnabled(true);
				}
			} else {
				bt.setText("");
				bt.setEnabled(true);
			}
		}
	}


	public void saveNotice(AppNotice appNotice) {
		getCache().saveNotice(appNotice.appId, appNotice);
	}

	public void clearCache() {
		getCache().clearCache();
	}

	public HashMap<String, AppNotice> getNotices() {
		return getCache().getNotices();
	}

	public HashMap<String, AppNotice> getNoticeMap() {
		return getCache().getNotices();
	}

	public void clearNotices() {
		getCache().clearNotices();
	}
	
	public AppNotice getLatestNotice() {
		return getCache().getLatestNotice();
	}
	
	
	/**
	 * Listeners are copied before the loop so a callback can unregister itself. Each call is
	 * wrapped so that one failing listener, including an object that is not an AppChangeListener,
	 * does not stop the rest.
	 */
	public void notifyRefresh() {
		List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
		if (listeners != null && listeners.size() > 0) {
			List<Object> tmpl = new ArrayList<Object>();
			tmpl.addAll(listeners);
			for (int i = 0; i < tmpl.size(); i++) {
				try {
					((AppChangeListener) tmpl.get(i)).onAppsChanged();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Stores the notice first, so listeners reading the cache during onNoticeChanged see the new
	 * value.
	 */
	public void saveAndNotify(String appId, String noti) {
		getCache().setNotice(appId, noti);
		List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
		Log.d(AppConstants.LOG_TAG, "listeners === " + listeners + ", listeners.size() === " + (listeners == null ? 0 : listeners.size()));
		if (listeners != null && listeners.size() > 0) {
			List<Object> tmpl = new ArrayList<Object>();
			tmpl.addAll(listeners);
			for (int i = 0; i < tmpl.size(); i++) {
				try {
					((AppChangeListener) tmpl.get(i)).onNoticeChanged(appId, noti);
				} catch (Exception e) {}
			}
		}
	}

	public String getAppUrl(String appId) {
		AppInfo appInfo = getCache().getApp(appId);
		if (appInfo != null) {
			return appInfo.url;
		} else {
			return "";
		}
	}

	/**
	 * Despite its name, this only clears the app's notice, tells listeners, and refreshes
	 * statistics; no files or database rows are removed. The open paths call it after launching an
	 * app.
	 */
	public void deleteApp(String appId) {
		getCache().clearNotice(appId);
		List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
		if (listeners != null && listeners.size() > 0) {
			List<Object> tmpl = new ArrayList<Object>();
			tmpl.addAll(listeners);
			for (int i = 0; i < tmpl.size(); i++) {
				try {
					((AppChangeListener) tmpl.get(i)).onNoticeCleared(appId);
				} catch (Exception e) {}
			}
		}

		StatisticsManager.getInstance().refresh();

	}

	public HashMap<String, AppInfoEntry> getAllApps() {
		return getCache().getAllApps();
	}



	/**
	 * Shows a dialog whose confirm button opens the detail page when the package is missing or
	 * outdated, and launches directly otherwise. In the upgrade case, cancel still launches the
	 * installed version. finishActivity closes the calling Activity after either choice.
	 */
	private void checkAndOpen(AppInfo app, AppRequestParams params, boolean finishActivity) {
		final PackageInfo packageInfo = getPackageInfo(app);

		if (packageInfo == null) {
			showDialog(app, R.string.download_message, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (finishActivity) {
						((Activity) context).finish();
					}
				}
			}, finishActivity);
		} else if (needsUpgrade(app, getInstalledPackages())) {
			final AppRequestParams f = params;
			final AppInfo finalApp = app;
			showDialog(app,R.string.upgrade_message,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							launchPlugin(finalApp, packageInfo, f);
							if (finishActivity) {
								((Activity) context).finish();
							}

						}
					}, finishActivity);
			// The recent-app record is made as soon as the upgrade dialog is shown, before the
			// user chooses.
			RecentAppStore.getInstance(context.getApplicationContext()).record(app, System.currentTimeMillis());
		} else {
			launchPlugin(app, packageInfo, params);
		}
	}
	
	public boolean hasPageUrl(AppInfo appInfo) {
		boolean hasPageUrl = false;
		if (!TextUtils.isEmpty(appInfo.downloadUrl) && appInfo.downloadUrl.indexOf("://") != -1 && !appInfo.downloadUrl.endsWith("://") && !appInfo.downloadUrl.endsWith("/")
				&& appInfo.downloadUrl.substring(appInfo.downloadUrl.indexOf("://") + 3).lastIndexOf("/") != -1) {
			hasPageUrl = true;
		}
		return hasPageUrl;
	}

	public String getLocalPath(AppInfo appInfo) {
		String localPath = "";
		if (!TextUtils.isEmpty(appInfo.downloadUrl) && appInfo.downloadUrl.indexOf("://") != -1 && !appInfo.downloadUrl.endsWith("://") && !appInfo.downloadUrl.endsWith("/")) {
			String pageInfo = appInfo.downloadUrl.substring(appInfo.downloadUrl.indexOf("://") + 3);
			int start = pageInfo.lastIndexOf("/");
			if (start != -1) {
				localPath = appDir + pageInfo.substring(start + 1);
			}
		}
		return localPath;
	}
	
	/**
	 * Resolves a component only to validate url (packageInfo is null here, so the host package is
	 * used). A weex app without a download URL then opens its remote url in NetworkActivity.
	 */
	private void openNativeApp(AppInfo appInfo, final PackageInfo packageInfo, AppRequestParams params) {

		final ComponentName com = resolveComponent(appInfo, packageInfo);

		if (com != null) {
			if ("weex".equals(appInfo.appType) && hasPageUrl(appInfo)) {

			} else if ("weex".equals(appInfo.appType) && !hasPageUrl(appInfo)) {
				Intent intent = new Intent(context, NetworkActivity.class);
				intent.putExtra("url", appInfo.url);
				context.startActivity(intent);
			}
			deleteApp(appInfo.appId);
		}
	}

	/**
	 * A plugin with a download URL is started inside its loaded APK through DLPluginManager, which
	 * requires a non-null packageInfo; every other case uses a normal explicit intent. params must
	 * be non-null because its fields are read unconditionally.
	 */
	private void launchPlugin(AppInfo appInfo, final PackageInfo packageInfo, AppRequestParams params) {

		final ComponentName com = resolveComponent(appInfo, packageInfo);

		if (com != null) {
			if ("plugin".equals(appInfo.appType) && hasPageUrl(appInfo)) {
				DLPluginManager pluginManager = DLPluginManager.getInstance(context);
				DLIntent intent = new DLIntent(packageInfo.packageName, com.getClassName());
				intent.putExtra("name", params.name);
				intent.putExtra("enter_code", params.enterCode);
				intent.putExtra("enter_id", params.enterid);
				intent.putExtra("mobile", params.mobile);
				intent.putExtra("key", appInfo.appKey);
				intent.putExtra("persion_info", buildUserInfoJson(params));
				intent.putExtra("myapp_info", buildCustParam(appInfo));
				intent.putExtra("appid", appInfo.appId);
				pluginManager.startPluginActivity(context, intent);
			} else {
				Intent intent = new Intent();
				intent.setComponent(com);
				intent.putExtra("name", params.name);
				intent.putExtra("enter_code", params.enterCode);
				intent.putExtra("enter_id", params.enterid);
				intent.putExtra("mobile", params.mobile);
				intent.putExtra("key", appInfo.appKey);
				intent.putExtra("persion_info", buildUserInfoJson(params));
				intent.putExtra("myapp_info", buildCustParam(appInfo));
				intent.putExtra("appid", appInfo.appId);
				// NEW_TASK lets startActivity work when context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					showToast(R.string.appcenter_noplugin_activity_error);
					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				}
			}
			deleteApp(appInfo.appId);
		}
	}

	private ComponentName resolveComponent(AppInfo app, PackageInfo packageInfo) {
		String activityName = "";
		ComponentName com = null;
		if (!TextUtils.isEmpty(app.url)) {
			if (app.url.indexOf("//") >= 0) {
				activityName = app.url.substring(app.url.indexOf("//") + 2);
				if (activityName.indexOf("/") >= 0) {
					activityName = activityName.substring(activityName.indexOf("/") + 1);
				} else {
					activityName = UrlUtil.getActivityName(activityName);
					if (TextUtils.isEmpty(activityName)) {
						showToast(R.string.appcenter_noplugin_activity_error);
						return com;
					}
				}
			} else {
				activityName = app.url.trim();
			}

			if (TextUtils.isEmpty(activityName)) {
				super.showToast(R.string.parameter_error);
			} else {
				com = (packageInfo == null) ? new ComponentName(context.getPackageName(), activityName) : new ComponentName(packageInfo.packageName, activityName);
			}
		} else {
			if (packageInfo == null) {
				super.showToast(R.string.parameter_error);
			} else {
				ActivityInfo[] ai = packageInfo.activities;
				if (ai == null || ai.length == 0) {
					super.showToast(R.string.parameter_error);
				} else {
					com = new ComponentName(packageInfo.packageName, ai[0].name);
				}
			}
		}

		return com;
	}

	/**
	 * Keys with null values are dropped by org.json. The username comes from the account manager
	 * rather than params.
	 */
	private String buildUserInfoJson(AppRequestParams params) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", params.name);
			jo.put("enter_code", params.enterCode);
			jo.put("mobile", params.mobile);
			jo.put("enter_id", params.enterid);
			jo.put("empid", params.empid);
			jo.put("username", AccountManager.getInstance().getAccount());
		} catch (JSONException e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		}
		return jo.toString();
	}

	/**
	 * Confirm marks the in-memory AppInfo as status "1" and opens MoreAppDetailActivity with it
	 * under "data"; cancel runs the caller's listener.
	 */
	private void showDialog(final AppInfo appInfo, int msg, DialogInterface.OnClickListener listener, final boolean finishActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(appInfo.appName);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					appInfo.status = "1";
					Intent intent = new Intent(context, MoreAppDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", appInfo);
					intent.putExtras(bundle);
					context.startActivity(intent);
					if (finishActivity) {
						((Activity) context).finish();
					}
				} catch (Exception e) {}
			}
		});
		builder.setNegativeButton(R.string.cancel, listener);
		builder.show();
	}


	/**
	 * Removes only the archive; an unpacked web folder is left in place.
	 */
	public void deleteLocalFile(AppInfo appInfo) {
		FileUtils.deleteFile(getLocalPath(appInfo));
	}

	/**
	 * Only apps that are not status "0" are compared, and web and plugin apps also need a download
	 * URL. The result is true only when a local package exists and VersionUtil reports its
	 * versionName as older than appInfo.version.
	 */
	public boolean needsUpgrade(AppInfo appInfo, List<PackageInfo> installedPackages2) {
		boolean needsUpgrade = false;
		if (!"0".equals(appInfo.status) && (!"web".equals(appInfo.appType) || hasPageUrl(appInfo))
				&& (!"plugin".equals(appInfo.appType) || hasPageUrl(appInfo))) {
			PackageInfo packageInfo = findPackageInfo(appInfo, installedPackages2);
			if (packageInfo != null) {
				if (VersionUtil.needsUpdate(packageInfo.versionName, appInfo.version)) {
					needsUpgrade = true;
				}
			}
		}

		return needsUpgrade;
	}


	private String getFileName(String fileFullName) {
		return fileFullName.substring(fileFullName.lastIndexOf("/") + 1);
	}

	/**
	 * Cuts at the last dot: "demo.zip" gives "demo"; a name without a dot is returned unchanged.
	 */
	public static String removeExtension(String filename) {
		if (filename != null && filename.length() > 0) {
			int i = filename.lastIndexOf('.');

			if (i > -1 && i < (filename.length())) {
				return filename.substring(0, i);
			}
		}
		return filename;
	}
	
	
	public String getMimeType(File file) {
		String fName = file.getName();
		// Takes the text after the last dot, lowercased ("App.APK" gives "apk"); a name without a
		// dot uses the whole name. MimeTypeMap returns null for unknown extensions.
		String suffix = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
	}

	/**
	 * Opens an app by id, optionally overriding its url, with request params built from stored
	 * preferences. Name and work number stay blank when no contact record matches.
	 */
	public void openById(WebViewUI webViewUI, final String appId, final String url) {
		if (TextUtils.isEmpty(appId)) {
			showToast(R.string.appid_is_null);
		} else {
			final AppInfo appInfo = getApp(appId);
			if (appInfo == null) {
				showToast(R.string.app_not_exists);
			} else {

				if (!TextUtils.isEmpty(url)) {
					appInfo.url = url;
				}

				String token = StringUtils2.nullToEmpty(MyApplication.getInstance().preferences.getEnterCode());
				String empid = StringUtils2.nullToEmpty(MyApplication.getInstance().preferences.getEmpId());
				AppRequestParams appRequestParams = new ContactDao(AccountManager.getInstance().getUserId()).findMemberByEnterCodeAndMobile(token, AccountManager.getInstance().getMobile());
				String userName = "";
				String workNo = "";
				if (appRequestParams != null) {
					userName = appRequestParams.name;
					workNo = appRequestParams.enterid;
				}
				AppRequestParams params = new AppRequestParams();
				params.name = userName;
				params.mobile = AccountManager.getInstance().getMobile();
				params.enterCode = token;
				params.empid = empid;
				params.enterid = workNo;

				openOrDownload(appInfo, params, new DownloadListener2() {

					@Override
					public void onStart(int total) {
						appInfo.totalSize = total;
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showProgressDialog(R.string.waiting, true);
							}
						});
					}

					@Override
					public void onProgress(int pos, int result) {
						if (result == 2) {
							appInfo.downloading.set(false);
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									showToast(R.string.download_failed);
									hideProgressDialog();
								}
							});
						} else {
							if (result == 0) {
								appInfo.downloadedSize += pos;
							} else if (result == 1) {
								appInfo.downloadedSize = pos;
							}

							if (appInfo.downloadedSize >= appInfo.totalSize) {
								appInfo.downloading.compareAndSet(true, false);
								fileCache.remove(appInfo.downloadUrl);
							}
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									if (appInfo.downloadedSize >= appInfo.totalSize) {
										hideProgressDialog();
										// Once the download completes, the whole lookup is
										// repeated, and this time openOrDownload finds the package
										// and opens it.
										openById(webViewUI, appId, url);
									}

								}
							});

						}
					}
				}, webViewUI);
			}
		}
	}

}
