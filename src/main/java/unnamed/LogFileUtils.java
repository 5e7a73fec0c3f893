/*
 * Static helpers for the on-disk log store. The root is a logs folder under the package name on
 * external storage, or the app cache when storage is not mounted, with one subdirectory per type
 * code. appendLog reuses the first .txt file whose name starts with the type and device tag, and
 * creates type_tag_stamp.txt only when there is none; this is the layout the cleanup task parses
 * back. uploadFile posts a file to the configured URL and deletes it only when the JSON reply has
 * status "0".
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONObject;

/**
 * @ClassName: LogFileUtils
 * @Description: 日志文件工具类
 * 
 */
class LogFileUtils {

	static Random random = new Random();
	/**
	 * @Title: getLogDir
	 * @Description: 获取日志输出目录
	 * 
	 * @return String
	 */
	public static String getLogDir(Context context) {
		String dir = null;
		// The external path is created if missing; the cache-directory fallback is returned
		// without creating anything.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + context.getPackageName() + File.separator
					+"logs";
			File d = new File(dir);
			if (!d.exists())
				d.mkdirs();
		} else {
			dir = context.getCacheDir().getAbsolutePath();
		}
		return dir;
	}

	/**
	 * @Title: hasLogFile
	 * @Description: 判断某日志类型的日志文件是否存在
	 * 
	 * @param type
	 * @return boolean
	 */
	public static boolean hasLogFile(Context context, int type,String imei) {
		// The tag is type_imei, or type_deviceId when imei is null or empty. A file matches when
		// its name starts with the tag and ends in .txt.
		String tag = type+"_"+((imei==null||"".equals(imei))?DeviceInfo.getDeviceId(context):imei);
		String dir = getLogDir(context) + File.separator + type
				+ File.separator;
		File d = new File(dir);
		String[] fileNames = d.list();
		if(fileNames!=null){
			for(String s:fileNames){
				if(s.startsWith(tag) && s.endsWith(".txt") && s.contains("_")){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @Title: appendLog
	 * @Description: 追加一条日志
	 * 
	 * @param type
	 * @param log
	 * @return void
	 */
	public static void appendLog(Context context, int type,String imei, String log) {

		String tag = type+"_"+((imei==null||"".equals(imei))?DeviceInfo.getDeviceId(context):imei);
		String dir = getLogDir(context) + File.separator
				+ type;
		File d = new File(dir);
		if (!d.exists()) {
			d.mkdirs();
		}
		String validFile = dir+File.separator;
		
		File f = null;	
		String[] fileNames = d.list();
		if(fileNames!=null){
			for(String s:fileNames){
				// The first match in listing order is reused. Archived files end in .zip, so after
				// archiving a fresh .txt file is started.
				if(s.startsWith(tag) && s.endsWith(".txt") && s.contains("_")){
					validFile = validFile+s;
					f = new File(validFile);
					break;
				}
			}
		}
		if(f==null || !f.exists()){			
			// For example, tag "1_abc" gives "1_abc_" plus a 17-digit yyyyMMddHHmmssSSS stamp plus
			// ".txt".
			String newLogName = tag+"_"+DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMddHHmmssSSS");		
			
			validFile = validFile+newLogName+".txt";			
			
			f = new File(validFile);
			try {
				f.createNewFile();
			} catch (IOException e) {
				Logger.error(AppConstants.LOG_TAG,e.getMessage(),e);
			}
		}
		
		FileWriter out = null;
		try {
			// Opened in append mode, so each call adds one newline-terminated record; if opening
			// fails, the record is dropped after being logged.
			out = new FileWriter(f, true);
		} catch (IOException e) {
			Logger.error(AppConstants.LOG_TAG,e.getMessage(),e);
		}
		if (out != null) {
			try {
				out.write((log + "\n"));
				out.flush();
			} catch (Exception e) {
				Logger.error(AppConstants.LOG_TAG,e.getMessage(),e);
			} finally {
				if (out != null)
					try {
						out.close();
					} catch (IOException e) {
						Logger.error(AppConstants.LOG_TAG,e.getMessage(),e);
					}
			}
		}
	}

	public static String getMetaDataString(Context context, String key) {
		String ret = null;
		// Returns null for a null context or key, a missing meta-data bundle, or a package that
		// cannot be found.
		if(context == null || key == null){
			return ret;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = null;
			if(ai != null){
				bundle = ai.metaData;
			}
			if (bundle != null) {
				ret = bundle.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(AppConstants.LOG_TAG,e.getMessage(),e);
		}

		return ret;
	}

	/**
	 * 上传日志文件
	 * @param context
	 * @param fileDir
	 * @param fileName
	 * @return
	 */
	public static boolean uploadFile(Context context,String fileDir,String fileName,int logType){
		boolean ret = false;
		File file = new File(fileDir+fileName);
		if(!file.exists()){				    
			Logger.debug(AppConstants.LOG_TAG, "postUserDataFile file not exists:"+file.getAbsolutePath());
			
		}else if(file.length()<=0){
			Logger.debug(AppConstants.LOG_TAG, "postUserDataFile file length<=0 :"+file.getAbsolutePath());
		}else{
			// The query carries a random six-digit id from randomInt(100000, 999999), the
			// analyticsid meta-data and the file name.
			String url = AnalyticsConfig.uploadUrl + "?id="+randomInt(100000, 999999)+"&type=oncon&appid="+getMetaDataString(context, "analyticsid")+"&filename="+fileName;
			Logger.debug(AppConstants.LOG_TAG, "FileUtils.url:"+url);
			try {
				InputStream is = new FileInputStream(file);		
				String responseStr = HttpUtils.upload(url,is);	
				Logger.debug(AppConstants.LOG_TAG, "FileUtils.responseStr:"+responseStr);
				// Only a non-empty JSON reply whose status is "0" deletes the file and returns
				// true. An empty reply, another status, a missing status key or any exception
				// returns false and keeps the file.
				if(responseStr!=null && !("").equals(responseStr)){
					JSONObject json = new JSONObject(responseStr);	
					if(json != null){
						String status = json.getString("status");
						if("0".equals(status)){
							//上传成功后，删除文件
							deleteFile(file);
							ret = true;		
						}
					}
					
				}
				
			} catch (Exception e) {
				Logger.error(AppConstants.LOG_TAG,e.getMessage(),e);
			}
			
		}	
				
		return ret;
	}
	
	/**
	 * 返回指定范围内的随机数
	 * @param min 小值
	 * @param max 大值
	 * @return
	 */
	public static int randomInt(int min, int max) {
		// The range size is max-min+1. For 100000..999999 that is 900000, so a raw value of
		// 1234567 gives 1234567 % 900000 + 100000 = 434567.
		return Math.abs(random.nextInt())%(max-min+1) + min;
	}
	
	/**
	 * 删除单个文件
	 * @param file 被删除的文件
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	public static boolean deleteFile(File file) {
		boolean flag = false;
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			// true means a regular file was found and delete was called.
			file.delete();
			flag = true;
		}
		return flag;
	}
	
	public static boolean deleteFile(String fullPath){
		File file = new File(fullPath);
		return deleteFile(file);
	}
	
}
