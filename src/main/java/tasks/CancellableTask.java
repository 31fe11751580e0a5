package tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.Handler;

/**
 * A background task that shares a cancellation signal with its owner and reports its result as a
 * message to a handler: what is the code given to setResultHandler, arg1 the result code given
 * when posting, obj the value.
 */
public abstract class CancellableTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    public final Context context;
    public final CancellationSignal cancellationSignal;

    public int resultWhat;
    public Handler resultHandler;

    public CancellableTask(final Context context, final CancellationSignal cancellationSignal) {
        this.context = context;
        this.cancellationSignal = cancellationSignal;
    }

    /**
     * True once the shared signal is cancelled; false without a signal.
     */
    public final boolean isSignalCanceled() {
        return cancellationSignal != null && cancellationSignal.isCanceled();
    }

    public final void setResultHandler(final int what, final Handler handler) {
        this.resultWhat = what;
        this.resultHandler = handler;
    }

    /**
     * Nothing is posted without a handler, or once the signal is cancelled.
     */
    public final void postResult(final int resultCode, final Object value) {
        final Handler handler = this.resultHandler;
        if (handler == null || (cancellationSignal != null && cancellationSignal.isCanceled())) {
            return;
        }
        handler.obtainMessage(resultWhat, resultCode, 0, value).sendToTarget();
    }

    public final void deliverResult(final int resultCode, final Object value) {
        postResult(resultCode, value);
    }

    public final void publishResult(final int resultCode, final Object value) {
        postResult(resultCode, value);
    }
}
