/*
 * Bundles several callbacks into one class, and each callback casts owner and extra in its own
 * way; kind picks a branch in the config fetch step and in execute. Radio buttons on the reverb
 * screen get their tint from a colour scheme or from a saved tint state. A config fetch result is
 * recorded in metadata, and an outcome is passed to two listeners. Remote store work runs as a
 * cached fetch, a save or a batch of failure reports.
 */
package app.effect.ui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;

import com.dalrato.norviren.R;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.events.ForkCallbacks;
import app.events.Outcome;
import androidx.core.graphics.ColorUtils;
import app.metrics.Failure;
import app.sync.ResultCallbacks;
import app.tasks.FetchStep;
import app.tasks.Task;
import com.google.android.material.color.utilities.Scheme;
import app.transport.Request;
import app.ui.tint.FlaggedTint;
import layout.LayoutChangeWatcher;
import app.upload.RemoteStore;
import androidx.core.content.res.ResourcesCompat;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient;

public final class DispatchCallback implements LayoutChangeWatcher.Listener, ResultCallbacks.Callback, ForkCallbacks.Listener, FetchStep {
    public final Object owner;
    public final Object extra;
    public final int kind;

    public DispatchCallback(final Object owner, final int kind, final Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void bindTextColors(final Object o) {
        final ReverbFragment reverbFragment = (ReverbFragment)this.owner;
        final Scheme colorScheme = (Scheme)this.extra;
        final View view = (View)o;
        final UUID presetReverbType = ReverbFragment.PRESET_REVERB_TYPE;
        reverbFragment.getClass();
        // Any other view type is left untouched.
        if (view instanceof MaterialRadioButton) {
            final MaterialRadioButton button = (MaterialRadioButton)view;
            final FlaggedTint tintState = reverbFragment.tintState;
            // A scheme takes priority over the saved tint state; if both are null the button keeps
            // its current tint.
            if (colorScheme != null) {
                final Resources resources = button.getResources();
                button.setUseMaterialThemeColors(false);
                // disabled, checked, unchecked
                final int[][] array2 = { { -16842910 }, { 16842912 }, { -16842912 } };
                final int[] array3;
                final int[] colors = array3 = new int[3];
                // The disabled colour is the on-surface colour with its alpha set to a fractional
                // dimen times 255, truncated: a dimen of 0.5 gives alpha 127.
                array3[0] = ColorUtils.setAlphaComponent(colorScheme.getOnSurface(), (int)(ResourcesCompat.getFloat(resources, R.dimen.material_emphasis_disabled) * 255.0f));
                array3[1] = colorScheme.getPrimary();
                array3[2] = colorScheme.getOnSurface();
                // ColorStateList uses the first row whose states match, so the disabled row must
                // stay first; otherwise a disabled checked button would show the primary colour.
                button.setButtonTintList(new ColorStateList(array2, colors));
            }
            else if (tintState != null) {
                button.setUseMaterialThemeColors(tintState.enabled);
                button.setButtonTintList(tintState.tint);
            }
        }
    }

    @Override
    public final Object processConfigFetch(final Task task) {
        // Kind 5 hands the task and map to the fetch handler, and every other kind treats extra as
        // the fetch time and records the outcome.
        switch (this.kind) {
            case 5: {
                final ConfigFetchHandler b = (ConfigFetchHandler)this.owner;
                final Map map = (Map)this.extra;
                final int[] j = ConfigFetchHandler.j;
                return b.b(0L, task, map);
            }
            default: {
                final ConfigFetchHandler b2 = (ConfigFetchHandler)this.owner;
                final Date date = (Date)this.extra;
                final int[] j2 = ConfigFetchHandler.j;
                b2.getClass();
                // On success the status and the extra Date's time are written in a single edit
                // inside a synchronized block.
                if (task.isSuccessful()) {
                    final ConfigMetadataClient g = b2.g;
                    synchronized (g.b) {
                        g.a.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", date.getTime()).apply();
                    }
                } else {
                    final Exception f = task.getException();
                    // A failed task with no exception records nothing, while a throttling
                    // exception and any other exception take separate paths on the metadata
                    // client.
                    if (f != null) {
                        if (f instanceof FirebaseRemoteConfigFetchThrottledException) {
                            b2.g.g();
                        }
                        else {
                            b2.g.f();
                        }
                    }
                }
                // The same task is returned, so this step leaves the result unchanged for the next
                // step.
                return task;
            }
        }
    }

    @Override
    public final void dispatchTo(final Outcome outcome) {
        final ForkCallbacks.Listener listener = (ForkCallbacks.Listener)this.owner;
        final ForkCallbacks.Listener listener2 = (ForkCallbacks.Listener)this.extra;
        // The owner is always notified before the extra listener, and an exception from the first
        // one stops the second.
        listener.dispatchTo(outcome);
        listener2.dispatchTo(outcome);
    }

    @Override
    public final Object execute() {
        final int kind = this.kind;
        final Object extra = this.extra;
        final Object owner = this.owner;
        switch (kind) {
            case 1: {
                final RemoteStore remoteStore = (RemoteStore)owner;
                final Request request = (Request)extra;
                return remoteStore.client.fetchCached(request);
            }
            case 2: {
                final RemoteStore remoteStore2 = (RemoteStore)owner;
                final Iterable iterable = (Iterable)extra;
                remoteStore2.client.save(iterable);
                return null;
            }
            default: {
                final RemoteStore remoteStore3 = (RemoteStore)owner;
                final Map map = (Map)extra;
                remoteStore3.getClass();
                // Each entry becomes one report, with the Integer value widened to a long and the
                // String key passed along: an entry "x" to 3 reports 3 with key "x". An empty map
                // reports nothing, and other key or value types throw ClassCastException.
                for (final Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    final long n = ((Integer) entry.getValue()).intValue();
                    final Failure.Reason reason = Failure.Reason.INVALID_PAYLOD;
                    final String s = (String) entry.getKey();
                    remoteStore3.reporter.report(n, reason, s);
                }
                return null;
            }
        }
    }
}
