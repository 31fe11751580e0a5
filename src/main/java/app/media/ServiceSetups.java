package app.media;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;

import androidx.collection.ArraySet;
import app.audio.effects.AudioEffectSession;

import org.javatuples.Triplet;

import java.util.Objects;

import java.util.function.Consumer;

public final class ServiceSetups implements Consumer {
	public final int type;
	public final RaopMediaBrowserService service;

	public ServiceSetups(RaopMediaBrowserService service, int type) {
		this.type = type;
		this.service = service;
	}

	@Override
	public void accept(Object o) {
		switch (type) {
			case 0: {
				// The stored user latency, in seconds, is written under the server's monitor; a
				// null server throws here.
				Float latency = (Float) o;
				RaopServer server = service.server;
				double value = latency.floatValue();
				synchronized (server) {
					server.userLatency = value;
				}
				return;
			}
			case 1: {
				// The triplet holds a PlaybackStateCompat action, a title string resource and an
				// icon resource.
				Triplet spec = (Triplet) o;
				long action = (Long) spec.getValue0();
				int titleRes = (Integer) spec.getValue1();
				int iconRes = (Integer) spec.getValue2();
				CharSequence title = service.getText(titleRes);
				ComponentName receiver = MediaButtonReceiver.getMediaButtonReceiverComponent(service);
				PendingIntent intent;
				// With no receiver or an unmapped action the notification action is still stored,
				// just with a null intent.
				if (receiver == null) {
					Log.w("MediaButtonReceiver",
							"A unique media button receiver could not be found in the given context, so couldn't build a pending intent.");
					intent = null;
				} else {
					// Map the playback action to its media key code
					int keyCode;
					// PlaybackStateCompat action bits map to KeyEvent media codes, e.g.
					// ACTION_PLAY (4) to KEYCODE_MEDIA_PLAY (126) and ACTION_PLAY_PAUSE (512) to
					// KEYCODE_MEDIA_PLAY_PAUSE (85).
					if (action == 4L) {
						keyCode = 126;
					} else if (action == 2L) {
						keyCode = 127;
					} else if (action == 32L) {
						keyCode = 87;
					} else if (action == 16L) {
						keyCode = 88;
					} else if (action == 1L) {
						keyCode = 86;
					} else if (action == 64L) {
						keyCode = 90;
					} else if (action == 8L) {
						keyCode = 89;
					} else if (action == 512L) {
						keyCode = 85;
					} else {
						keyCode = 0;
					}
					if (keyCode == 0) {
						Log.w("MediaButtonReceiver",
								"Cannot build a media button pending intent with the given action: " + action);
						intent = null;
					} else {
						Intent buttonIntent = new Intent("android.intent.action.MEDIA_BUTTON");
						buttonIntent.setComponent(receiver);
						buttonIntent.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(0, keyCode));
						// FLAG_ACTIVITY_NEW_TASK.
						buttonIntent.addFlags(268435456);
						// The key code is the request code, so each key gets its own
						// PendingIntent. API 31+ needs an explicit mutability flag, here
						// FLAG_MUTABLE.
						intent = PendingIntent.getBroadcast(service, keyCode, buttonIntent,
								Build.VERSION.SDK_INT >= 31 ? 33554432 : 0);
					}
				}
				NotificationCompat.Action notificationAction =
						new NotificationCompat.Action.Builder(iconRes, title, intent).build();
				service.mMediaActions.put(action, notificationAction);
				return;
			}
			default: {
				AudioEffectSession session = (AudioEffectSession) o;
				Objects.requireNonNull(session);
				ArraySet listeners = session.listeners;
				// The service must be a registered listener; removing one that isn't throws. The
				// last listener out unregisters the session's preference listener.
				if (!listeners.remove(service)) {
					throw new IllegalStateException();
				}
				if (listeners.isEmpty()) {
					session.preferences.unregisterOnSharedPreferenceChangeListener(session);
				}
				return;
			}
		}
	}
}
