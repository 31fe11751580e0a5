package task;

import android.content.Context;
import android.os.CancellationSignal;

/**
 * A {@link tasks.CancellableTask} that works on items of one type and yields no value.
 */
public abstract class CancellableTask<Params> extends tasks.CancellableTask<Params, Void> {

    public CancellableTask(final Context context, final CancellationSignal cancellationSignal) {
        super(context, cancellationSignal);
    }
}
