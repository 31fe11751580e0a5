// Play services' Task under a name the app's code uses (see tasks.Task).
package tasks;

public abstract class PendingTask<TResult> extends app.tasks.Task<TResult> {
}
