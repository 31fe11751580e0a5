// Play services' Continuation (com.google.android.gms.tasks.Continuation) in the form the Remote
// Config fetch bookkeeping (DispatchCallback) implements it: then(task) is processConfigFetch(task).
package app.tasks;

import com.google.android.gms.tasks.Continuation;

public interface FetchStep extends Continuation {

	Object processConfigFetch(Task task);

	@Override
	default Object then(com.google.android.gms.tasks.Task task) {
		return processConfigFetch((Task) task);
	}
}
