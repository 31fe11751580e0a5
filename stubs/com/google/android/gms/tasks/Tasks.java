// Stands in for com.google.android.gms.tasks.Tasks, with only the members the app calls.
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import tasks.TaskImpl;

public final class Tasks {

	private Tasks() {
	}

	public static <TResult> Task<TResult> forResult(TResult result) {
		TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
		source.setResult(result);
		return source.getTask();
	}

	public static <TResult> Task<TResult> forException(Exception exception) {
		TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
		source.setException(exception);
		return source.getTask();
	}

	/** Runs the callable on the executor; the task completes with its result or exception. */
	public static <TResult> Task<TResult> call(Executor executor, Callable<TResult> callable) {
		TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
		executor.execute(() -> {
			TResult result;
			try {
				result = callable.call();
			} catch (Exception e) {
				source.setException(e);
				return;
			}
			source.setResult(result);
		});
		return source.getTask();
	}

	/** Blocks until the task completes or the timeout passes. */
	public static <TResult> TResult await(Task<TResult> task, long timeout, TimeUnit unit)
			throws ExecutionException, InterruptedException, TimeoutException {
		if (task instanceof TaskImpl && !((TaskImpl<TResult>) task).done.await(timeout, unit)) {
			throw new TimeoutException("Timed out waiting for Task");
		}
		if (task.isSuccessful()) {
			return task.getResult();
		}
		throw new ExecutionException(task.getException());
	}
}
