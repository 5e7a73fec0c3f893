/*
 * Background-priority thread that takes tasks from the shared queue one at a time, runs execute,
 * then finish. An interrupt ends the loop only after quit has set stopped. A RuntimeException from
 * execute skips finish and moves on to the next task.
 */
package unnamed;

import android.os.Process;

import java.util.concurrent.BlockingQueue;

/**
 * @ClassName: TaskWorker
 * @Description: 任务执行工作线程
 * 
 */
class TaskWorker extends Thread {

	private final BlockingQueue<Task> queue;
	private volatile boolean stopped = false;

	public TaskWorker(BlockingQueue<Task> queue) {
		this.queue = queue;
	}
	
	public void quit() {
		stopped = true;
		interrupt();
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			Task task;
			try {
				task = queue.take();
				task.execute();
			} catch (InterruptedException e) {
				if (stopped)
					return;
				else
					continue;
			} catch (RuntimeException e) {
				// 任务执行异常不影响后续任务
				continue;
			}
			try {
				task.finish("finish");
			} catch (Exception e) {
				// 捕获finish方法可能抛出的异常，防止影响下次任务读取
			}
		}
	}

}
