package signal;

import androidx.lifecycle.MutableLiveData;

/** A LiveData that observers hear from each time something is done. */
public final class DoneSignal<T> extends MutableLiveData<T> {
    public final void complete(T value) {
        setValue(value);
    }
}
