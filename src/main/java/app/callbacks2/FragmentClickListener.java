/*
 * Handles MainFragment button clicks chosen by kind. The branches release the transcode, show the
 * audio effects dialog, forward volume clicks, toggle playback, run the main action or show
 * controls, or choose between the main action and a latency request by playback state. Branches
 * that need the media controller fetch it at click time, so they act on whichever controller the
 * fragment holds then.
 */
package app.callbacks2;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import app.audioeffects.AudioEffectsDialog;
import app.callbacks.ActionConsumer;
import app.media.Keys;
import app.media.util.PlaybackUtils;
import com.dalrato.norviren.fragment.MainFragment;

import java.util.Objects;
import java.util.Optional;

public final class FragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final MainFragment fragment;

    public FragmentClickListener(MainFragment mainFragment, int kind) {
        this.kind = kind;
        this.fragment = mainFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                int tagIndex = MainFragment.TAG_INDEX;
                ((MainFragment) this.fragment).releaseTranscode();
                break;
            }
            case 1: {
                int tagIndex = MainFragment.TAG_INDEX;
                // Passes a constructor reference rather than an instance, leaving
                // DialogHostFragment.showDialogOnce to decide whether a new AudioEffectsDialog is
                // built.
                DialogHostFragment.showDialogOnce(((MainFragment) this.fragment).getChildFragmentManager(), AudioEffectsDialog::new);
                break;
            }
            case 2: {
                int tagIndex = MainFragment.TAG_INDEX;
                // ActionConsumer 10 runs only when a media controller exists.
                Optional.ofNullable(((MainFragment) this.fragment).getMediaController()).ifPresent(new ActionConsumer(10));
                break;
            }
            case 3:
                MainFragment.onVolumeButtonClick((MainFragment) this.fragment, view);
                break;
            case 4: {
                int tagIndex = MainFragment.TAG_INDEX;
                MediaControllerCompat mediaControllerCompat = ((MainFragment) this.fragment).getMediaController();
                // The transport controls are null when no controller exists, and then the click is
                // ignored.
                MediaControllerCompat.TransportControls controlsBinder = (MediaControllerCompat.TransportControls)Optional.ofNullable(mediaControllerCompat).map(new ValueExtractorFunction(3)).orElse(null);
                if (controlsBinder != null) {
                    java.lang.String action = Keys.ACTION_PLAY_PAUSE;
                    // A session advertising the custom play/pause action receives that action; the
                    // standard pause or play controls are used only otherwise.
                    if (PlaybackUtils.hasCustomAction(mediaControllerCompat, new java.lang.String[] { action })) {
                        controlsBinder.sendCustomAction(action, null);
                    } else {
                    // If the action is not valid for the current state, ignore the request.
                        PlaybackStateCompat playbackState = mediaControllerCompat.getPlaybackState();
                        boolean playing = PlaybackUtils.isPlaying(playbackState);
                        // The action checked matches the call made. While playing, ACTION_PAUSE
                        // must be offered and pause() is sent; while not playing, ACTION_PLAY must
                        // be offered and play() is sent.
                        if (PlaybackUtils.hasAction(playbackState, playing ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY)) {
                            if (playing) {
                                controlsBinder.pause();
                            } else {
                                controlsBinder.play();
                            }
                        }
                    }
                }
                break;
            }
            case 5: {
                int tagIndex = MainFragment.TAG_INDEX;
                ((MainFragment) this.fragment).onMainActionClick();
                break;
            }
            case 6: {
                int tagIndex = MainFragment.TAG_INDEX;
                ((MainFragment) this.fragment).sendShowControls();
                break;
            }
            default: {
                int tagIndex = MainFragment.TAG_INDEX;
                // State 0 is PlaybackStateCompat.STATE_NONE, and a missing controller also
                // defaults to 0, so the main action runs. Any other state requests user latency
                // instead.
                if (((Integer) Optional.ofNullable(((MainFragment) this.fragment).getMediaController()).map(new ValueExtractorFunction(1)).map(new SwitchFunction(10))
                        .orElse(Integer.valueOf(0))).intValue() == 0) {
                    // Throws NullPointerException before the main action when speakerView is not
                    // set.
                    Objects.requireNonNull(((MainFragment) this.fragment).speakerView);
                    ((MainFragment) this.fragment).onMainActionClick();
                    break;
                } else {
                    ((MainFragment) this.fragment).requestUserLatency();
                    break;
                }
            }
        }
    }
}
