package unnamed;

import android.content.Context;

/** Entry point of the log upload: queues a LogUploadTask on one shared TaskScheduler. */
public class LogUploader {
    private static TaskScheduler scheduler;

    public static synchronized void upload(Context context, LogType logType, UploadCallback callback) {
        if (scheduler == null) {
            scheduler = new TaskScheduler(context.getApplicationContext());
            scheduler.start2();
        }
        scheduler.submit(new LogUploadTask(context.getApplicationContext(), logType, callback));
    }
}
