// Play services' Tasks.call and Tasks.forResult under the name the app's code uses.
package tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class TaskCalls {
	private TaskCalls() {
	}

	public static <TResult> Task<TResult> call(Executor executor, Callable<TResult> callable) {
		return (Task<TResult>) com.google.android.gms.tasks.Tasks.call(executor, callable);
	}

	public static <TResult> Task<TResult> forResult(TResult result) {
		return Tasks.forResult(result);
	}
}
