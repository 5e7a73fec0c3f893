/*
 * Launches an external wallet app's payment entry for an order session, or reports through a
 * registered PayCallback why it could not. The singleton holds the callback, and startPayWithData
 * does nothing until setCallback has supplied one. It requires the first wallet package to meet a
 * minimum version code whenever it is installed, launches the second package when that one is
 * present, and passes the session, account, data and caller's package name as intent extras.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletSdkLauncher {
	/**
	 * Created lazily by getInstance, with a second check inside the class lock so only one
	 * instance is built.
	 */
	public static WalletSdkLauncher instance = null;
	/**
	 * Without a callback, startPayWithData returns without doing anything.
	 */
	private PayCallback callback = null;

	private WalletSdkLauncher() {}

	public static WalletSdkLauncher getInstance() {
		if (instance == null) {
			synchronized (WalletSdkLauncher.class) {
				if (instance == null) {
					instance = new WalletSdkLauncher();
				}
			}
		}
		return instance;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which maps to false.
	 */
	private boolean isWalletInstalled(Context context) {
		try {
			if (context.getPackageManager().getPackageInfo("com.cmcc.wallet", 0) != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}

	private boolean isHebaoInstalled(Context context) {
		try {
			if (context.getPackageManager().getPackageInfo("com.cmcc.hebao", 0) != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}

	/**
	 * Compares the installed package's versionCode to a fixed minimum; an absent package gives
	 * false.
	 */
	private boolean isWalletVersionOk(Context context) {
		boolean versionOk = false;
		try {
			PackageInfo pkg = context.getPackageManager().getPackageInfo("com.cmcc.wallet", 0);
			int walletVersion = pkg.versionCode;
			if (walletVersion >= 140408000) {
				versionOk = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionOk;
	}

	public void startPay(Activity activity, String orderSession, String account) {
		startPayWithData(activity, orderSession, account, null);
	}

	public void startPayWithData(Activity activity, String orderSession, String account, String data) {
		// 判断是否符合SDK调用要求
		if (callback != null) {
			// The same url entry is sent as a JSON object in the extra info of both failure
			// callbacks.
			Map<String, String> jsonKey = new HashMap<String, String>();
			jsonKey.put("url", "https://tsm.cmpay.com/html/commons/?m=getmocam&os=Android");
			// If neither package is installed the callback gets -2; if the version check below
			// fails it gets -3.
			if (isWalletInstalled(activity) || isHebaoInstalled(activity)) {
				// 如果只是安装了和包客户端，则不进行版本判断
				if (isWalletVersionOk(activity) || !isWalletInstalled(activity)) {
					Intent intent = new Intent();
					// 首先调起和包客户端，如果没有安装再走和包插件
					String pkgName = isHebaoInstalled(activity) ? "com.cmcc.hebao" : "com.cmcc.wallet";
					ComponentName cn = new ComponentName(pkgName, "com.cmcc.wallet.mocam.activity.MocamSDKEntry");
					intent.setComponent(cn);
					// Fixed SDK identification values travel alongside the caller's session,
					// account and package name; data may be null.
					intent.putExtra("sdkId", 2);
					intent.putExtra("orderSession", orderSession);
					intent.putExtra("sdkVersionName", "1.1");
					intent.putExtra("sdkVersionCode", 160110);
					intent.putExtra("packageName", activity.getPackageName());
					intent.putExtra("account", account);
					intent.putExtra("data", data);
					activity.startActivity(intent);
				} else {
					// 和包sdk版本不支持
					callback.onPayResult(-3, "和包版本不支持，请更新和包！", new JSONObject(jsonKey).toString());
				}
			} else {
				// 没有安装和包
				callback.onPayResult(-2, "和包未安装！", new JSONObject(jsonKey).toString());
			}
		}
	}

	/**
	 * Replaces any earlier callback; the singleton keeps only the latest.
	 */
	public void setCallback(PayCallback callback) {
		this.callback = callback;
	}

	public PayCallback getCallback() {
		return callback;
	}

}
