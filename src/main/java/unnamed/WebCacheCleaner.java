/*
 * Wipes stored web data from app storage and from the cookie store of the com.tencent.smtt WebView
 * SDK; clearWebCache handles the directories, while clearCookies empties cookies and then leaves
 * acceptance on.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.tencent.smtt.sdk.CookieManager;

import java.io.File;

/**
 * 清理WebView的Cache
 */
public class WebCacheCleaner {

	/**
	 * 删除缓存、webview、cache、database目录，低于Android 5.0时同时清除Cookie
	 */
	public static void clearWebCache(Context context){
		File cache = new File(context.getCacheDir().getAbsolutePath());
		Logger.debug(AppConstants.LOG_TAG, "CacheDir path="+context.getCacheDir().getAbsolutePath());
		
		// getDir creates the directory if it is missing, so these paths name the app's private
		// app_-prefixed directories.
		File webviewCacheDir = new File(context.getDir("webview", Context.MODE_PRIVATE).getAbsolutePath());
		Logger.debug(AppConstants.LOG_TAG, "webviewCacheDir path="+context.getDir("webview", Context.MODE_PRIVATE).getAbsolutePath());
		
		File webviewCacheDir1 = new File(context.getDir("cache", Context.MODE_PRIVATE).getAbsolutePath());
		Logger.debug(AppConstants.LOG_TAG, "webviewCacheDir path="+context.getDir("cache", Context.MODE_PRIVATE).getAbsolutePath());
		
		File webviewCacheDir2 = new File(context.getDir("database", Context.MODE_PRIVATE).getAbsolutePath());
		Logger.debug(AppConstants.LOG_TAG, "webviewCacheDir path="+context.getDir("database", Context.MODE_PRIVATE).getAbsolutePath());
		
		// Each directory is checked before deletion, and deleteRecursively also logs and skips
		// missing paths.
		if (webviewCacheDir.exists()) {  
			deleteRecursively(webviewCacheDir);  
		}  
		if (cache.exists()) {  
			deleteRecursively(cache);  
		}  
		
		if (webviewCacheDir1.exists()) {  
			deleteRecursively(webviewCacheDir1);  
		}  
		
		if (webviewCacheDir2.exists()) {  
			deleteRecursively(webviewCacheDir2);  
		}  
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		}
	}
	
	/**
	 * 递归删除 文件/文件夹
	 */
	public static void deleteRecursively(File file) {
		// Children are deleted before their directory because File.delete fails on a non-empty
		// directory; a missing path is only logged.
		Logger.info(AppConstants.LOG_TAG, "delete file path=" + file.getAbsolutePath());
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
			}
			file.delete();
		} else {
			Logger.debug(AppConstants.LOG_TAG, "delete file no exists " + file.getAbsolutePath());
		}
	}

	public static void clearCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		// Acceptance is switched back on after removal so later pages can still set cookies.
		cookieManager.setAcceptCookie(true);
	}
}
