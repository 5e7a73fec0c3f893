package unnamed;

import com.ralreno.oncon.application.MyApplication;

import java.util.List;

/** Uploads the usage logs (event, exception, error, important) gathered since the last run. */
public class SyncTask {
    public void execute() {
        UploadCallback callback = new UploadCallback() {
            @Override
            public void afterUpload(int errno, List<String> filename) {
                Logger.info(AppConstants.LOG_TAG, "log upload " + errno);
            }
        };
        for (LogType type : new LogType[]{LogType.EVENT, LogType.EXCEPTION, LogType.ERROR, LogType.IMPORTANT}) {
            LogUploader.upload(MyApplication.getInstance(), type, callback);
        }
    }
}
