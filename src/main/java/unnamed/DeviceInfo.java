/*
 * Static helpers that read device, network, permission and storage state from Android system
 * services and return the codes and strings written into analytics log lines. Two static fields
 * hold shared state: signalStrength, which the listener registered by listenSignalStrength
 * updates, and networkName, which each getNetworkType call rewrites. getNetworkType classifies the
 * active connection by its type name, then its extra info, then the HTTP proxy host.
 * isMobileDataEnabled falls back to getNetworkType when reflection fails. getFallbackDeviceId
 * creates a random id once and afterwards reads it back from preferences.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

/**
 * @ClassName: DeviceInfo
 * @Description: 获取设备信息
 * 
 */
public class DeviceInfo {
	/**
	 * Latest GSM signal strength from the listener; it stays 0 until listenSignalStrength has run
	 * and a change has been reported.
	 */
	public static int signalStrength = 0;
	/**
	 * Set as a side effect of getNetworkType. It is null when no network is available.
	 */
	public static String networkName;
	/**
	 * @Title: getModel
	 * @Description: 获取设备型号
	 * 
	 * @return String
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * @Title: getOsVersion
	 * @Description: 获取系统版本
	 * 
	 * @return String
	 */
	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 网络类型：0未知，1 wifi, 2 gsm, 3 wap
	 * 
	 * @param ctx
	 * @return int
	 */
	public static int getNetworkType(Context ctx) {
		int type = 2;
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conn.getActiveNetworkInfo();

		// No active network, or one that is not available, gives code 0 and clears networkName.
		if (ni == null || !ni.isAvailable()) {
			type = 0;
			networkName = null;
		} else if (ni.getTypeName().equals("WIFI")) {
			type = 1;
			networkName = "WIFI";
		} else {
			String str = ni.getExtraInfo();

			// With no extra info the proxy host decides: a proxy host (the http.proxyHost property
			// from API 13, Proxy.getHost before that) gives 3 and "cmwap", and no proxy host gives
			// 2 and "cmnet".
			if (str == null || str.trim().length() == 0) {
				String ph = (Build.VERSION.SDK_INT >= 13) ? System
						.getProperties().getProperty("http.proxyHost") : Proxy
						.getHost(ctx);
				type = (ph == null) ? 2 : 3;
				networkName = ph == null ? "cmnet" : "cmwap";
			} else {
				// Recognised names keep the extra-info string as networkName; unrecognised ones
				// have it replaced by the proxy-derived name below.
				networkName = str;

				// Matches are exact and case-sensitive: the first list gives 2 and the two wap
				// lists give 3. For example, extra info "3gwap" yields 3 with networkName "3gwap".
				if (str.equals("cmnet") || str.equals("3gnet")
						|| str.equals("uninet") || str.equals("ctnet")
						|| str.equals("ctnet:CDMA") || str.equals("CTC"))
					type = 2;
				else if (str.equals("cmwap") || str.equals("3gwap")
						|| str.equals("uniwap"))
					type = 3;
				else if ("ctwap:CDMA".equals(str) || str.equals("ctwap")
						|| str.equals("#777"))
					type = 3;
				else {
					// Any other name is decided by the proxy host, the same way as empty extra
					// info.
					String ph = (Build.VERSION.SDK_INT >= 13) ? System
							.getProperties().getProperty("http.proxyHost")
							: Proxy.getHost(ctx);
					networkName = ph == null ? "cmnet" : "cmwap";
					type = (ph == null) ? 2 : 3;
				}
			}
		}

		return type;
	}

	/**
	 * @Title: isSdCardMounted
	 * @Description: 判断SDCARD是否可用
	 * 
	 * @return boolean
	 */
	public static boolean isSdCardMounted() {
		String extr = Environment.getExternalStorageState();

		// Only fully mounted storage counts; read-only storage falls through to false.
		if (android.os.Environment.MEDIA_MOUNTED.equals(extr)) {
			// 可读写
			return true;
		} else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(extr)) {
			// 只可读
		}

		return false;
	}

	/**
	 * 手机网络类型：0未知,1:LTE,2:UMTS/HSDPA/EVDO,3:GPRS/EDGE/CDMA
	 * @param context
	 * @return
	 */
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public static int getMobileNetworkType(Context context) {
		int type = 0;
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int teleType = telMgr.getNetworkType();
		// LTE is recognised only from Honeycomb on. Any type not listed, such as HSPA, maps to the
		// unknown code 0.
		if (VersionCheck.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)
				&& teleType == TelephonyManager.NETWORK_TYPE_LTE) {
			type = 1;
		} else if (teleType == TelephonyManager.NETWORK_TYPE_UMTS
				|| teleType == TelephonyManager.NETWORK_TYPE_HSDPA
				|| teleType == TelephonyManager.NETWORK_TYPE_EVDO_0
				|| teleType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			type = 2;
		} else if (teleType == TelephonyManager.NETWORK_TYPE_GPRS
				|| teleType == TelephonyManager.NETWORK_TYPE_EDGE
				|| teleType == TelephonyManager.NETWORK_TYPE_CDMA) {
			type = 3;
		} else {
			type = 0; // 未知
		}
		return type;
	}

	public static String getDeviceId(Context context){
		String id = "";
		// Returns "" when context is null or the lookup throws; otherwise whatever getDeviceId
		// returns, including null, is passed through.
		if(context != null){
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				id = tm.getDeviceId();
			} catch (Exception e) {
				Logger.error(AppConstants.LOG_TAG,e.getMessage(),e);
			}
		}
		return id;
	}
	
	/**
	 * 获取app版本
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context) {
		String versionName = "";
		// Any failure here, such as the package not being found, leaves the empty string.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {

		}

		return versionName;
	}
	
	public static void listenSignalStrength(Context context){
		TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);         
		// Each reported change overwrites the static signalStrength, so readers get the most
		// recent GSM value; calling this again registers another listener.
		mTelephonyMgr.listen(new PhoneStateListener(){
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength)
			{
				super.onSignalStrengthsChanged(signalStrength);
				DeviceInfo.signalStrength = signalStrength.getGsmSignalStrength();
			}	            
		}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	public static int isAirplaneModeOn(Context context) {
		final ContentResolver cr = context.getContentResolver();
		// Returns the raw setting, or 0 when it is absent; callers log this int as it is.
		return Settings.System.getInt(cr,Settings.System.AIRPLANE_MODE_ON, 0);
	}
	public static boolean isWifiEnabled(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi.isWifiEnabled();
	}
	
	public static boolean isMobileDataEnabled(Context context){
		boolean enabled = false;
		try {
			// Up to API 19 the ConnectivityManager getter is invoked by reflection; later versions
			// reflect on TelephonyManager's getDataEnabled instead.
			if(Build.VERSION.SDK_INT <= 19){
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				Method getMobileDataEnabledMethod = mConnectivityManager.getClass().getMethod("getMobileDataEnabled");
				enabled = (Boolean)getMobileDataEnabledMethod.invoke(mConnectivityManager);
			}else{
				TelephonyManager mTelephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				Method getMobileDataEnabledMethod = mTelephonyManager.getClass().getMethod("getDataEnabled");
				enabled = (Boolean)getMobileDataEnabledMethod.invoke(mTelephonyManager);
			}
		} catch (Exception e) {
			// If reflection fails, any available network counts as enabled; this call also resets
			// networkName as a side effect.
			enabled = getNetworkType(context)!=0;
		}
		return enabled;
	}
	
	// 0:无 1：有
    public static int checkPermission (Context context, String permission) {
        int flag = 0;
        // A null or empty permission name reports 0 without any check.
        if (TextUtils.isEmpty(permission)) {
            return flag;
        }
        context.getPackageManager();
        try {
        	// Granted gives 1; denial or any exception leaves 0.
        	int checkPermission = ContextCompat.checkSelfPermission(context, permission);
            if (checkPermission == PackageManager.PERMISSION_GRANTED) {  
                flag = 1;
            } 
        } catch (Exception e) {
        	Logger.error(AppConstants.LOG_TAG,e.getMessage(),e);
        }
        return flag;
    }
    
    public static String getLocalIpAddress() {
        String str = null;
        try {
        	// Walks every interface and every address, returning the first non-loopback IPv4
        	// address found; returns null when there is none or enumeration throws a
        	// SocketException.
        	for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                    	if (inetAddress instanceof Inet4Address) {
                    		str = inetAddress.getHostAddress().toString();
                            return str;
						} 
                    }
                }
            }
        } catch (SocketException ex) {
        	Logger.error(AppConstants.LOG_TAG,ex.getMessage(),ex);
        }
        return null;
    }
    
    /**
     * 获取是否允许模拟位置的标志
     * @param context
     * @return 0：否 ，1：是
     */
    public static String getMockLocationFlag(Context context){
    	// Above API 22 the result is an empty string. Otherwise any nonzero setting becomes "1",
    	// and zero or absent becomes "0".
    	if(android.os.Build.VERSION.SDK_INT > 22){
    		return "";
    	}
    	int flag = 0;
    	flag = android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION, 0);
    	flag = flag!=0?1:0;
    	return flag +"";
    }

	/** A device id for when the phone gives none: made once at random and kept in preferences. */
	public static synchronized String getFallbackDeviceId() {
		// Synchronized so that concurrent first calls cannot each create and store a different id.
		SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("device_info", Context.MODE_PRIVATE);
		String id = prefs.getString("fallback_id", null);
		if (id == null) {
			// A UUID with its hyphens removed, 32 hex characters. commit writes synchronously, so
			// later calls read the same id.
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("fallback_id", id).commit();
		}
		return id;
	}
}
