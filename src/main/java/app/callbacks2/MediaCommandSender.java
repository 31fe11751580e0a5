/*
 * Sends the media session a custom set-volume command whose integer argument is the value fixed at
 * construction, packed into a one-entry Bundle.
 */
package app.callbacks2;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import java.util.function.Consumer;

import app.media.Keys;

public final class MediaCommandSender implements Consumer {
	public final int command;

	public MediaCommandSender(int command) {
		this.command = command;
	}

	@Override
	public final void accept(Object o) {
		MediaControllerCompat mc = (MediaControllerCompat) o;
		Bundle bundle = new Bundle(1);
		bundle.putInt(Keys.EXTRA_VOLUME_KEY, command);
		// Passing no result receiver means no reply comes back to the sender.
		mc.sendCommand(Keys.COMMAND_SET_VOLUME, bundle, null);
	}
}
