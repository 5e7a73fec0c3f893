package unnamed;

import android.content.Context;

/** Entry point of the log upload: queues a LogUploadTask on the log tasks' TaskScheduler (AnalyticsAgent). */
public class LogUploader {

    public static void upload(Context context, LogType logType, UploadCallback callback) {
        AnalyticsAgent.getScheduler().submit(new LogUploadTask(context.getApplicationContext(), logType, callback));
    }
}
