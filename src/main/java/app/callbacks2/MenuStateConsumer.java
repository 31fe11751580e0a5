/*
 * Applies one captured PlaybackStateCompat to a target chosen by kind. Kinds 0 and 1 enable a
 * MenuItem only when the state offers the close-all-clients or close-server custom action. Any
 * other kind publishes the state on a MediaSessionCompat. The state is fixed at construction, so a
 * consumer built from an older state keeps applying that older state.
 */
package app.callbacks2;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MenuItem;

import app.media.Keys;
import app.media.util.PlaybackUtils;
import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.function.Consumer;

public final class MenuStateConsumer implements Consumer {
    public final int kind;
    public final PlaybackStateCompat state;

    public MenuStateConsumer(PlaybackStateCompat playbackStateCompat, int kind) {
        this.kind = kind;
        this.state = playbackStateCompat;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0: {
                MenuItem menuItem = (MenuItem)obj;
                int tagIndex = MainFragment.TAG_INDEX;
                // The item is disabled whenever the captured state lacks this custom action.
                menuItem.setEnabled(PlaybackUtils.hasAnyCustomAction((PlaybackStateCompat) this.state, Keys.ACTION_CLOSE_ALL_CLIENTS));
                break;
            }
            case 1: {
                MenuItem menuItem2 = (MenuItem)obj;
                int tagIndex = MainFragment.TAG_INDEX;
                menuItem2.setEnabled(PlaybackUtils.hasAnyCustomAction((PlaybackStateCompat) this.state, Keys.ACTION_CLOSE_SERVER));
                break;
            }
            default: {
                MediaSessionCompat mediaSessionCompat = (MediaSessionCompat)obj;
                String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                // Kinds other than 0 and 1 expect a MediaSessionCompat; passing a MenuItem here
                // throws ClassCastException.
                mediaSessionCompat.setPlaybackState(this.state);
                break;
            }
        }
    }

    @Override
    public final Consumer andThen(Consumer consumer) {
        switch (this.kind) {
            case 0:
                return Consumer.super.andThen(consumer);
            case 1:
                return Consumer.super.andThen(consumer);
            default:
                return Consumer.super.andThen(consumer);
        }
    }
}
