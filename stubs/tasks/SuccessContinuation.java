// Play services' SuccessContinuation under the name the app's code uses.
package tasks;

public interface SuccessContinuation<TResult, TContinuationResult>
		extends com.google.android.gms.tasks.SuccessContinuation<TResult, TContinuationResult> {
}
