// Play services' Task (com.google.android.gms.tasks.Task) under a name the app's code uses. The
// code names a task in several ways (tasks.Task, app.tasks.Task, PendingTask, TaskBase); they are
// one chain of aliases, so a task the stand-ins make (TaskImpl) is each of them.
package tasks;

public abstract class Task<TResult> extends com.google.android.gms.tasks.Task<TResult> {
}
