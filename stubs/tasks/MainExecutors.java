// Play services' TaskExecutors under the name the app's code uses.
package tasks;

import com.google.android.gms.tasks.TaskExecutors;

import java.util.concurrent.Executor;

public final class MainExecutors {
	public static final Executor MAIN_THREAD = TaskExecutors.MAIN_THREAD;

	private MainExecutors() {
	}
}
