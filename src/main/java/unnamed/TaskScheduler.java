/*
 * Owns a priority queue of tasks and one worker thread that takes from it. submit stamps each task
 * with this scheduler and a rising sequence number, then queues it. start replaces any running
 * worker with a new one on the same queue.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @ClassName: TaskScheduler
 * @Description: 任务调度器
 * 
 */
class TaskScheduler {
	
	private Context context;

	// 序列号生成器
	private AtomicInteger sequenceCounter = new AtomicInteger();

	// PriorityBlockingQueue - 重复插入相同的对象将在Queue中保留两份
	private final PriorityBlockingQueue<Task> taskQueue = new PriorityBlockingQueue<Task>();
	
	private TaskWorker worker;

	public TaskScheduler(Context context) {
		this.context = context;
	}

	/** 停止当前工作线程并启动新的工作线程，从队列头部取出任务执行 */
	public void start() {
		stop();
		// The old worker is only asked to quit, so it may still be finishing a task while the new
		// worker starts taking.
		worker = new TaskWorker(taskQueue);
		worker.start();
	}
	
	/** 退出工作线程 */
	public void stop() {
		if(worker!=null){
			worker.quit();
		}
	}

	/** 获取下一个自增序列 */
	public int nextSequence() {
		// The first sequence issued is 1.
		return sequenceCounter.incrementAndGet();
	}

	/** 提交任务Task */
	public Task submit(Task task) {
		task.setScheduler(this);
		task.setSequence(nextSequence());
		taskQueue.add(task);
		return task;
	}
	
	/** 从队列中移除任务Task */
	void removeTask(Task obj) {
		synchronized (taskQueue) {
			taskQueue.remove(obj);
		};
	}
}
