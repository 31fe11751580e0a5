// Play services' Tasks.await under the name the app's code uses.
package tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class TaskAwaiter {
	private TaskAwaiter() {
	}

	public static <TResult> TResult await(PendingTask<TResult> task, long timeout, TimeUnit unit)
			throws ExecutionException, InterruptedException, TimeoutException {
		return com.google.android.gms.tasks.Tasks.await(task, timeout, unit);
	}
}
