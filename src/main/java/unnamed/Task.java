/*
 * Base for queued work: subclasses implement execute, and the scheduler sets the sequence and
 * scheduler on submit. Ordering puts higher Priority first and, within equal priority, lower
 * sequence first. After execute, finish removes the task from its scheduler's queue.
 */
package unnamed;

/**
 * @ClassName: Task
 * @Description: 任务执行抽象类定义
 * 
 */
abstract class Task  implements Comparable<Task>{    

    /** 抽象执行方法 */
    protected abstract void execute();

	public enum Priority {
		/** level 0 */
		LOW,
		/** level 1 */
		NORMAL, // default
		/** level 2 */
		HIGH,
		/** level 3 */
		IMMEDIATE
	}

    /** 任务执行完成后回调此方法，从调度器中移除任务 */
    void finish(String executor) {
    	if(scheduler!=null){
    		scheduler.removeTask(this);
    	}
    }
    
    public void setScheduler(TaskScheduler scheduler) {
		this.scheduler = scheduler;
    }
    
    public Priority getPriority() {
		return Priority.NORMAL;
    }
    
    public final void setSequence(int mSequence) {
		this.sequence = mSequence;
	}
    
    // 优先按优先级进行排序，相同级别的按序列号进行排序
    public int compareWith(Task another) {
		Priority p1 = this.getPriority();
		Priority p2 = another.getPriority();
		// A negative result means this task goes first. NORMAL against HIGH gives 2-1 = 1, so HIGH
		// sorts ahead; two NORMAL tasks with sequences 3 and 5 give -2. sequence starts null, so
		// setSequence must run before any comparison.
		return p1 == p2 ? this.sequence - another.sequence : p2.ordinal()
				- p1.ordinal();
	}
    
    @Override
    public int compareTo(Task another) {
    	return compareWith(another);
    }
    
    @Override
	public String toString() {
		return (cancelled ? "[X] " : "[ ] ") + getPriority() + " " + sequence;
	}
    
	private TaskScheduler scheduler;
    
    /** 分隔符 */
    protected final String separator = "&#&";
    
	private Integer sequence;
    
    /** 是否被取消 */
    private boolean cancelled = false;

	protected String sanitize(String content) {
		// Removes every CR, LF and tab; null is returned unchanged.
		return content != null ? content.replaceAll("\r|\n|\t", "") : content;
	}
    
}
