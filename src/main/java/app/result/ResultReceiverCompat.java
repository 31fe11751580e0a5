/*
 * Carries a result callback across processes inside a Parcel. The first write creates a local
 * ResultReceiverStub and puts its binder in the parcel; that stub forwards incoming calls to
 * onReceiveResult. Reading through CREATOR turns the binder back into an IResultReceiver, and uses
 * the local object directly when both ends share a process. send calls that receiver, so results
 * sent from the reading side reach onReceiveResult on the writing side.
 */
package app.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.os.IResultReceiver;

/**
 * A {@link Parcelable} result receiver that is passed between processes as a binder.
 */
@SuppressLint("BanParcelableUsage")
public class ResultReceiverCompat implements Parcelable {
    /**
     * Stays null until the first write to a parcel, or after reading a parcel that held a null
     * binder; send drops results while it is null.
     */
    public IResultReceiver receiver;

    public ResultReceiverCompat(final Parcel in) {
        final IBinder binder = in.readStrongBinder();
        final IResultReceiver remote;
        if (binder == null) {
            remote = null;
        } else {
            // Use the local implementation when in the same process, else wrap the binder
            final IInterface local = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            remote = local != null && local instanceof IResultReceiver ? (IResultReceiver) local : IResultReceiver.Stub.asInterface(binder);
        }
        receiver = remote;
    }

    /**
     * Results sent before a receiver exists are discarded. A RemoteException, such as one raised
     * when the other process has died, is swallowed, so the caller sees no error.
     */
    public final void send(final int resultCode, final Bundle resultData) {
        final IResultReceiver receiver = this.receiver;
        if (receiver != null) {
            try {
                receiver.send(resultCode, resultData);
            } catch (RemoteException ignored) {
            }
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // The lock makes concurrent writes share one stub, instead of each write creating a
        // separate binder.
        synchronized (this) {
            if (receiver == null) {
                receiver = new ResultReceiverStub();
            }
            dest.writeStrongBinder(receiver.asBinder());
        }
    }

    /**
     * Inner rather than static so it can call the enclosing object's onReceiveResult. Calls from
     * another process arrive on a binder thread, not on the main thread.
     */
    public final class ResultReceiverStub extends IResultReceiver.Stub {
        @Override
        public final void send(final int resultCode, final Bundle resultData) {
            onReceiveResult(resultCode, resultData);
        }
    }

    public static final Creator<ResultReceiverCompat> CREATOR = new Creator<ResultReceiverCompat>() {
        @Override
        public final ResultReceiverCompat createFromParcel(final Parcel in) {
            return new ResultReceiverCompat(in);
        }

        @Override
        public final ResultReceiverCompat[] newArray(final int size) {
            return new ResultReceiverCompat[size];
        }
    };

    // Override to receive results.
    public void onReceiveResult(final int resultCode, final Bundle resultData) {}
}
