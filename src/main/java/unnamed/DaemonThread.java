/*
 * Repeats until willStop is set: logs, cleans up logs and restarts the scheduler via
 * AnalyticsAgent, then sleeps 5*60*1000 = 300000 ms (five minutes).
 */
package unnamed;

/**
 * 守护进程
 *
 */
public class DaemonThread extends Thread {

    public volatile boolean willStop = false;
    
    private long sleepInterval = 5*60*1000;
    
    @Override
    public void run() {
    	while (true && !willStop) {
    		Logger.info(AppConstants.LOG_TAG, "DaemonThread run:willStop:"+willStop);
            AnalyticsAgent.cleanupLogs();
            AnalyticsAgent.restartScheduler();
            try {
            	Thread.sleep(sleepInterval);
            } catch (InterruptedException e) {
            }
        }
    }
    
}
