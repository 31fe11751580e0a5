package app.media.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;

import app.callbacks.SwitchFunction;
import app.media.Keys;
import app.media.ValueExtractor;
import bundles.BundleUtils;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;

import java.util.Collections;
import java.util.Set;

/**
 * Helper class for {@link PlaybackStateCompat}
 */

public final class PlaybackUtils {

    /**
     * Tests whether the playback state of a controller supports any of the given actions
     *
     * @param controller the media controller
     * @param features the action flags defined in {@link PlaybackStateCompat}
     * @return true if any of the requested actions is supported
     */
    public static boolean hasFeature(final MediaControllerCompat controller, final long features) {
        // A null controller counts as supporting nothing.
        return null != controller && PlaybackUtils.hasAction(controller.getPlaybackState(), features);
    }

    /**
     * Tests whether a playback state supports any of the given actions
     *
     * @param state the playback state
     * @param features the action flags defined in {@link PlaybackStateCompat}
     * @return true if any of the requested actions is supported
     */
    public static boolean hasAction(PlaybackStateCompat state, final long features) {
        // Any-of test on the bitmask: passing ACTION_PLAY | ACTION_PAUSE returns true if either
        // flag is set. A null state returns false.
        return null != state && (state.getActions() & features) != 0;
    }

    /**
     * False for a null controller, and false when the lookup chain yields no value.
     */
    public static boolean hasCustomAction(final MediaControllerCompat controller, final String... features) {
        return null != controller && (Boolean) Optional.of(controller)
            .map(new ValueExtractor(5))
            .map(new SwitchFunction(10, features))
            .orElse(Boolean.FALSE);
    }

    /**
     * False for a null state and for an empty features array. Custom actions are collected into a
     * set, so duplicates collapse.
     */
    public static boolean hasAnyCustomAction(final PlaybackStateCompat state, final String... features) {
        if (null == state) {
            return false; // reject
        }

        // collect the custom actions into a set
        final Set<String> customSet = Collections.unmodifiableSet((Set) state.getCustomActions().stream()
            .map(new ValueExtractor(4))
            .collect(Collectors.toSet()));

        return Arrays.stream(features).anyMatch(customSet::contains);
    }

    /**
     * Requires an active state, which also excludes null before getState() is called. CONNECTING
     * counts only when ACTION_PLAY_PAUSE is supported.
     */
    public static boolean isSeekable(PlaybackStateCompat state) {
        return PlaybackUtils.isActive(state) &&
            (PlaybackStateCompat.STATE_CONNECTING != state.getState() ||
            PlaybackUtils.hasAction(state, PlaybackStateCompat.ACTION_PLAY_PAUSE));
    }

    public static boolean isActive(PlaybackStateCompat state) {
        // Every state except NONE and ERROR is active, including PAUSED and STOPPED.
        return null == state ? false :
            (PlaybackStateCompat.STATE_NONE != state.getState() &&
            PlaybackStateCompat.STATE_ERROR != state.getState());
    }

    /**
     * The switch lists only some of the state constants on purpose.
     */
    @SuppressLint("SwitchIntDef")
    public static boolean isPlaying(PlaybackStateCompat state) {
        if (null == state) {
            return false;
        }

        switch (state.getState()) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR:
            case PlaybackStateCompat.STATE_CONNECTING:
                return false;

            // Every state not listed, including BUFFERING, returns true.
            default:
                return true;
        }
    }

    /**
     * Reads the optional boolean flag stored under {@link Keys#ENTITLEMENT_ACTIVE_KEY}
     *
     * @param extras the extras bundle
     * @return an Optional containing the boolean value if present
     */
    public static Optional<Boolean> getRatingType(@Nullable final Bundle extras) {
        return BundleUtils.getOptionalBoolean(extras, Keys.ENTITLEMENT_ACTIVE_KEY);
    }
}
