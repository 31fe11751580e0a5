package ui;

import android.graphics.drawable.LevelListDrawable;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MenuItem;

import com.dalrato.norviren.fragment.MainFragment;

import java.util.function.Consumer;

/**
 * Kind 0: shows the share item only while the controller's metadata has a title to share.
 * Kind 1: sets the status drawable's level to the status code.
 */
public final class PairConsumer implements Consumer {
	public final Object first;
	public final int kind;
	public final Object second;

	public PairConsumer(Object first, int kind, Object second) {
		this.first = first;
		this.kind = kind;
		this.second = second;
	}

	@Override
	public final void accept(Object value) {
		switch (kind) {
		case 0: {
			final MediaControllerCompat controller = (MediaControllerCompat) second;
			final boolean shareable = controller != null && controller.getMetadata() != null
					&& MainFragment.getMetadataTitle(controller.getMetadata()) != null;
			((MenuItem) value).setVisible(shareable);
		} break;
		default: {
			((LevelListDrawable) value).setLevel(((MainFragment.StatusText) first).code);
		} break;
		}
	}
}
