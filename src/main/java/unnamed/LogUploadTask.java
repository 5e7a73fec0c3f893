/*
 * Task that uploads every file in one log type's directory. Empty files are deleted, .txt files
 * are zipped first, and each file is sent with LogFileUtils.uploadFile. The callback, if set,
 * receives an errno and the names of the files that uploaded.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: LogUploadTask
 * @Description: 日志归类上传任务
 * 
 */
class LogUploadTask extends Task {

	private Context context;
	private LogType logType;
	private UploadCallback callback;

	public LogUploadTask(Context context, LogType logType,
			UploadCallback callback) {
		this.context = context;
		this.logType = logType;
		this.callback = callback;
	}

	@Override
	protected void execute() {
		List<String> filenames = new ArrayList<String>();
		// Stays -1 when no non-empty file exists. The first success sets 0 for good; a failure
		// sets 1 only while nothing has succeeded. For example, fail then succeed gives 0, and two
		// failures give 1.
		int errno = -1;
		String dir = LogFileUtils.getLogDir(context) + File.separator
				+ logType.getCode() + File.separator;

		File sub = new File(dir);

		String[] fileNames = sub.list();
		if (fileNames != null) {
			for (String fileName : fileNames) {
				String fullPath = dir + fileName;
				File file = new File(fullPath);
				if (!file.exists()) {
					continue;
				}
				if(file.length()<=0){
					LogFileUtils.deleteFile(fullPath);
				}else{
					//压缩日志
					if(fileName.endsWith(".txt")){
						try {
							// If zipping throws, fileName keeps .txt and the uncompressed file is
							// uploaded.
							String newLogFile = fullPath.substring(0, fullPath.length()-3)+"zip";
							ZipUtils2.zip(fullPath, newLogFile);
							LogFileUtils.deleteFile(fullPath);
							fileName = fileName.substring(0, fileName.length()-3)+"zip";
						} catch (IOException e) {
							Logger.error(AppConstants.LOG_TAG,e.getMessage(),e);
						}
					}
					//上传日志文件
					if(LogFileUtils.uploadFile(context, dir, fileName,logType.getCode())){						
						// Recorded names are the names as uploaded, so archived files appear with
						// .zip.
						filenames.add(fileName);				
						errno = 0;
					}else if(errno == -1){
						errno = 1;
					}
				}	
								
			}
		} else {
			errno = 2;
		}
		if (callback != null) {
			callback.afterUpload(errno, filenames);
		}
	}

}
