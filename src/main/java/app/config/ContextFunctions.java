package app.config;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.function.Function;

import com.dalrato.norviren.service.DacpClient;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import app.audio.effects.AudioEffectSession;

/**
 * A function with a bound context. Kind 7 loads an effect's settings from a preset (map of effect
 * type to its settings text; an effect missing from it is switched off) into an editor of its
 * preferences; kind 8 looks a custom action id up in the service's custom actions; kind 9 removes
 * every match of the bound pattern from a name and trims it; kind 10 sends a remote command to the
 * active sender through the service (null when there is none).
 */
public final class ContextFunctions implements Function {
	public final int kind;
	public final Object context;

	public ContextFunctions(int kind, Object context) {
		this.kind = kind;
		this.context = context;
	}

	@Override
	public Object apply(Object value) {
		switch (kind) {
			case 7: {
				AudioEffectSession session = (AudioEffectSession) value;
				SharedPreferences.Editor editor = session.preferences.edit();
				return session.writeFromString(editor, (String) ((Map) context).get(session.type));
			}
			case 8:
				return ((RaopMediaBrowserService) context).customActions.get(value);
			case 9:
				return ((String) value).replaceAll((String) context, "").trim();
			default:
				return ((RaopMediaBrowserService) context).sendRemoteCommand((DacpClient.RemoteCommand) value, null);
		}
	}
}
