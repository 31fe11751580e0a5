// The implementation of Play services Tasks (com.google.android.gms.tasks) behind every task the
// stand-ins make: completed once through TaskCompletionSource; listeners and continuations added
// before completion run when it completes, on the executor given.
package tasks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * Holds one outcome, set by complete(); actions added before that wait in pending and run after
 * it, each dispatched to its executor, while later ones dispatch at once. Continuations complete a
 * TaskCompletionSource with the inner task's outcome.
 */
public final class TaskImpl<TResult> extends TaskBase<TResult> {
	public final CountDownLatch done = new CountDownLatch(1);
	private final List<Runnable> pending = new ArrayList<>();
	private boolean complete;
	private TResult result;
	private Exception exception;

	/**
	 * A non-null exception makes the task failed even when a result is passed too; a second call
	 * throws.
	 */
	public void complete(TResult result, Exception exception) {
		List<Runnable> toRun;
		synchronized (this) {
			if (complete) {
				throw new IllegalStateException("Task is already complete");
			}
			complete = true;
			this.result = result;
			this.exception = exception;
			toRun = new ArrayList<>(pending);
			pending.clear();
		}
		done.countDown();
		for (Runnable r : toRun) {
			r.run();
		}
	}

	/** Runs the action on the executor once the task is complete. */
	private void whenComplete(Executor executor, Runnable action) {
		Runnable dispatch = () -> executor.execute(action);
		synchronized (this) {
			if (!complete) {
				pending.add(dispatch);
				return;
			}
		}
		dispatch.run();
	}

	@Override
	public synchronized boolean isComplete() {
		return complete;
	}

	@Override
	public synchronized boolean isSuccessful() {
		return complete && exception == null;
	}

	@Override
	public synchronized TResult getResult() {
		if (!complete) {
			throw new IllegalStateException("Task is not yet complete");
		}
		if (exception != null) {
			throw new RuntimeExecutionException(exception);
		}
		return result;
	}

	@Override
	public synchronized Exception getException() {
		return exception;
	}

	@Override
	public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
		whenComplete(executor, () -> {
			if (isSuccessful()) {
				listener.onSuccess(getResult());
			}
		});
		return this;
	}

	@Override
	public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
		whenComplete(executor, () -> listener.onComplete(this));
		return this;
	}

	@Override
	public <R> Task<R> continueWithTask(Executor executor, Continuation<TResult, Task<R>> continuation) {
		TaskCompletionSource<R> next = new TaskCompletionSource<>();
		whenComplete(executor, () -> {
			Task<R> inner;
			try {
				inner = continuation.then(this);
			} catch (Exception e) {
				next.setException(e);
				return;
			}
			forward(inner, next);
		});
		return next.getTask();
	}

	@Override
	public <R> Task<R> onSuccessTask(Executor executor, SuccessContinuation<TResult, R> continuation) {
		TaskCompletionSource<R> next = new TaskCompletionSource<>();
		whenComplete(executor, () -> {
			if (!isSuccessful()) {
				next.setException(getException());
				return;
			}
			Task<R> inner;
			try {
				inner = continuation.then(getResult());
			} catch (Exception e) {
				next.setException(e);
				return;
			}
			forward(inner, next);
		});
		return next.getTask();
	}

	private static <R> void forward(Task<R> inner, TaskCompletionSource<R> next) {
		if (inner == null) {
			next.setException(new NullPointerException("Continuation returned null"));
			return;
		}
		inner.addOnCompleteListener(Runnable::run, t -> {
			if (t.isSuccessful()) {
				next.setResult(t.getResult());
			} else {
				next.setException(t.getException());
			}
		});
	}
}
