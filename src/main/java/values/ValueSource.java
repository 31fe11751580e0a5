package values;

import androidx.lifecycle.LiveData;

/**
 * A holder of the current audio output: its state holds the output, or null while there is none.
 */
public interface ValueSource {
    LiveData getState();
}
