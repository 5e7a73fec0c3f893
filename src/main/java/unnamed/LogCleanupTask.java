/*
 * Task that visits each numbered log-type directory and finds files whose name carries a timestamp
 * more than three days old. It zips plain-text files and uploads the result through LogFileUtils,
 * which deletes a file only when the upload succeeds.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * 清理日志任务类
 *
 */
class LogCleanupTask extends Task {
	
	private Context context;
	
	//日志保存3天
	private final long expireMillis = 3*24*60*60*1000;
	
	public LogCleanupTask(Context context) {
		this.context = context;
	}

	@Override
	protected void execute() {
		int len = LogType.values().length;

		// Directories are named by type code; with the shown LogType codes 1 to 5, this loop
		// visits each of them.
		for (int i = 1; i <= len; i++) {
			String logDir = LogFileUtils.getLogDir(context) + File.separator
					+ i + File.separator;

			File dir = new File(logDir);

			if (dir != null && dir.isDirectory()) {
				String[] files = dir.list();

				if (files != null) {
					processDir(i, logDir, files);
				}
			}
		}
	}

	private void processDir(int logType, String logDir, String[] files) {
		for (String fName : files) {
			String fullPath = logDir + fName;
			File f = new File(fullPath);
			if (!f.exists())
				continue;
			Date logDate = null;
			String[] fs = fName.split("_");
			if(fs.length == 3){
				// Names are expected as type_tag_stamp.ext. The last four characters (".txt" or
				// ".zip") are dropped to leave the yyyyMMddHHmmssSSS stamp; names with another
				// underscore count, or a stamp that fails to parse, are skipped.
				String dateStr = fs[2].substring(0,fs[2].length()>4?fs[2].length()-4:fs[2].length());
				try {
					logDate = DateUtils.parseDate(dateStr, "yyyyMMddHHmmssSSS");
				} catch (ParseException e) {
					Logger.error(AppConstants.LOG_TAG,e.getMessage(),e);
				}
			}
			// Only files older than 3*24*60*60*1000 = 259,200,000 ms are processed; newer ones
			// stay on disk.
			if (logDate != null
					&& System.currentTimeMillis() - logDate.getTime() > expireMillis) {

			
					//压缩日志
					if(fName.endsWith(".txt")){
						try {
							// Replaces the last three characters, so "x.txt" becomes "x.zip". If
							// zipping throws, fName keeps .txt and the text file is uploaded
							// instead.
							String newLogFile = fullPath.substring(0, fullPath.length()-3)+"zip";
							ZipUtils2.zip(fullPath, newLogFile);
							LogFileUtils.deleteFile(fullPath);
							fName = fName.substring(0, fName.length()-3)+"zip";
						} catch (IOException e) {
							Logger.error(AppConstants.LOG_TAG,e.getMessage(),e);
						}
					}
				
					//上传日志文件
					LogFileUtils.uploadFile(context, logDir, fName,logType);

			}
		}
	}
}
