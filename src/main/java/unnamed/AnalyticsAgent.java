package unnamed;

import com.ralreno.oncon.application.MyApplication;

/**
 * The app's log tasks (log uploads, the cleanup of old logs, usage records) on one TaskScheduler:
 * one worker, by priority then in the order they came.
 */
public class AnalyticsAgent {
    private static TaskScheduler scheduler;

    static synchronized TaskScheduler getScheduler() {
        if (scheduler == null) {
            scheduler = new TaskScheduler(MyApplication.getInstance());
            scheduler.start();
        }
        return scheduler;
    }

    /** Queues the upload of the logs older than 3 days. */
    public static void cleanupLogs() {
        getScheduler().submit(new LogCleanupTask(MyApplication.getInstance()));
    }

    /** Starts a fresh worker on the same queue. */
    public static void restartScheduler() {
        getScheduler().start();
    }
}
