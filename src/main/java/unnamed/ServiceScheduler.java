package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.ralreno.oncon.service.MyJobService;

/** Keeps a service's process coming back: a periodic job that the system runs (MyJobService), one per service. */
public class ServiceScheduler {

	public static void schedule(Context context, Class<?> serviceClass, int intervalSeconds) {
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		scheduler.schedule(new JobInfo.Builder(serviceClass.getName().hashCode(), new ComponentName(context, MyJobService.class))
				.setPeriodic(intervalSeconds * 1000L).build());
	}
}
