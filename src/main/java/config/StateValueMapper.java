package config;

import android.support.v4.media.session.PlaybackStateCompat;

import java.util.function.Function;

/**
 * Maps a custom action name to whether the playback state offers it (false without a state).
 */
public final class StateValueMapper implements Function {
	public final int kind;
	public final PlaybackStateCompat state;

	public StateValueMapper(int kind, PlaybackStateCompat state) {
		this.kind = kind;
		this.state = state;
	}

	@Override
	public Object apply(Object action) {
		if (state == null) {
			return Boolean.FALSE;
		}
		for (PlaybackStateCompat.CustomAction customAction : state.getCustomActions()) {
			if (customAction.getAction().equals(action)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
}
