/*
 * Consumer that moves a level-list play/pause drawable to the playing state it was built with,
 * picking an animated or static icon and starting the new layer when it animates.
 */
package app.callbacks2;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.LevelListDrawable;

import com.dalrato.norviren.fragment.MainFragment;

import java.util.stream.Stream;

import java.util.function.Consumer;

public final class PlayPauseIconUpdater implements Consumer<LevelListDrawable> {
    public final boolean playing, animated;

    public PlayPauseIconUpdater(boolean playing, boolean animated) {
        this.playing = playing;
        this.animated = animated;
    }

    @Override
    public final void accept(LevelListDrawable drawable) {
        // Only change the icon if it is not already in the right state.
        final boolean priorPlaying = (Boolean) Stream.of(MainFragment.PlayPauseIcon.values())
                .filter(new FilterPredicate(1, drawable))
                .findFirst()
                .map(new ValueExtractorFunction(8))
                .orElse(this.playing);

        if (this.playing != priorPlaying) {
            // Playing picks the play-to-pause animation or static pause icon; stopped picks the
            // pause-to-play animation or static play icon.
            final var nextIcon = (this.playing)
                    ? (this.animated
                            ? MainFragment.PlayPauseIcon.ANIMATED_PLAY_PAUSE
                            : MainFragment.PlayPauseIcon.STATIC_PAUSE)
                    : (this.animated
                            ? MainFragment.PlayPauseIcon.ANIMATED_PAUSE_PLAY
                            : MainFragment.PlayPauseIcon.STATIC_PLAY);
            drawable.setLevel(nextIcon.v);
            // Start the newly selected drawable if it is animated.
            final var playButton = drawable.getCurrent();
            // getCurrent returns the layer chosen by the new level; static layers are skipped and
            // a running animation is not restarted.
            if (playButton instanceof Animatable playAnimatable) {
                if (!playAnimatable.isRunning()) {
                    playAnimatable.start();
                }
            }
        }
    }
}
