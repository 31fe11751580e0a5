// Stands in for com.google.android.gms.tasks.Task (Play services Tasks), with only the members
// the app calls. Tasks here are completed through TaskCompletionSource; listeners and
// continuations added before completion run when it completes, on the executor given.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {

	public abstract boolean isComplete();

	public abstract boolean isSuccessful();

	/** Throws IllegalStateException before completion, RuntimeExecutionException after a failure. */
	public abstract TResult getResult();

	public abstract Exception getException();

	public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener);

	public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);

	public abstract <TContinuationResult> Task<TContinuationResult> continueWithTask(Executor executor,
			Continuation<TResult, Task<TContinuationResult>> continuation);

	public abstract <TContinuationResult> Task<TContinuationResult> onSuccessTask(Executor executor,
			SuccessContinuation<TResult, TContinuationResult> continuation);
}
