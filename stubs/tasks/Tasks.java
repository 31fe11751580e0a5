// Play services' Tasks (com.google.android.gms.tasks.Tasks) under the name the app's code uses.
package tasks;

public final class Tasks {
	private Tasks() {
	}

	public static <TResult> Task<TResult> forResult(TResult result) {
		return (Task<TResult>) com.google.android.gms.tasks.Tasks.forResult(result);
	}
}
