// Stands in for com.google.android.gms.tasks.TaskCompletionSource: the producer side of a Task.
package com.google.android.gms.tasks;

import tasks.TaskImpl;

public class TaskCompletionSource<TResult> {

	private final TaskImpl<TResult> task = new TaskImpl<>();

	public Task<TResult> getTask() {
		return task;
	}

	public void setResult(TResult result) {
		task.complete(result, null);
	}

	public void setException(Exception exception) {
		task.complete(null, exception);
	}
}
