// Play services' Task under a name the app's code uses (see tasks.Task).
package app.tasks;

public abstract class Task<TResult> extends tasks.Task<TResult> {
}
