/*
 * Consumer that writes one value into the wrapped bundle or applies bundle contents to an audio
 * effect session, with kind choosing the case: 0 stores a string under an initial preference key,
 * 1 and 3 store latency doubles, 2 stores a muxed byte count, and any other kind treats the
 * argument as a session.
 */
package app.callbacks2;

import android.os.Bundle;

import app.audio.effects.AudioEffectSession;
import app.media.Keys;

import java.util.function.Consumer;

public final class PreferenceBundleWriter implements Consumer<Object> {
    public final int kind;
    public final Bundle extras;

    public PreferenceBundleWriter(int kind, Bundle extras) {
        this.kind = kind;
        this.extras = extras;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0 -> {
                final var key = (String) obj;

                this.extras.putString(
                        "INITIAL_PREFERENCE_KEY",
                        key
                );
            }
            case 1 -> {
                // The Double is unboxed for putDouble, so a null argument throws
                // NullPointerException; the same holds for the Long in kind 2.
                final var latencySeconds = (Double) obj;

                this.extras.putDouble(
                        Keys.EXTRA_USER_LATENCY_SECONDS_KEY,
                        latencySeconds
                );
            }
            case 2 -> {
                final var bytesMuxed = (Long) obj;

                this.extras.putLong(
                        Keys.EXTRA_BYTES_MUXED_COUNT_KEY,
                        bytesMuxed
                );
            }
            case 3 -> {
                final var bufferDuration = (Double) obj;

                this.extras.putDouble(
                        Keys.EXTRA_LATENCY_SECONDS_KEY,
                        bufferDuration
                );
            }
            default -> {
                final var session = (AudioEffectSession) obj;
                // Per-session settings are looked up under the string form of the session id.
                final var inputPrefBundle = this.extras.getBundle(session.sessionId.toString());

                final var editor = session.prefs.edit();

                // Without a bundle for this session the stored preferences are wiped and the
                // effect is left disabled; with one, applyBundle writes its values into the
                // editor.
                if (inputPrefBundle != null) {
                    session.applyBundle(editor, inputPrefBundle);
                } else {
                    editor
                            .clear()
                            .putBoolean("ENABLED", false);
                }

                // Both branches only stage edits, so this apply is what persists them,
                // asynchronously.
                editor.apply();
            }
        }
    }

    @Override
    public final Consumer<Object> andThen(Consumer<? super Object> after) {
        return Consumer.super.andThen(after);
    }
}
