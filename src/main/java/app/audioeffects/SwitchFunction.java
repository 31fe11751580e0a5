/*
 * Bundles many small one-argument conversions into a single Function, with kind choosing which one
 * apply performs. The argument is cast to the type its case expects, so a mismatched kind throws
 * ClassCastException. The cases convert between UUIDs and strings, read preset and session data,
 * build display text for parameter pairs, and fetch views, menus, buttons and colours. Some cases
 * reuse other kinds of this class, as kind 9 does with kind 11.
 */
package app.audioeffects;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.dalrato.norviren.R;
import com.dalrato.norviren.widget.Slider2;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Comparator;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import app.audio.effects.AudioEffectSession;
import app.callbacks.ArrayFactory;
import app.callbacks.IndexedMapper;
import app.callbacks.SettingsProvider;
import app.callbacks2.ToIntMapper;
import app.media.Keys;
import app.telvinix.params.ShortArrayMapper;
import metadata.FilterPredicate;
import org.json.JSONArray;
import purchase.dialog.DispatchFunction;
import com.google.android.material.color.utilities.Scheme;
import text.Strings;
import com.google.android.material.color.MaterialColors;

public final class SwitchFunction
implements Function<Object, Object>
{
	public final int kind;
	
	public SwitchFunction(int kind) {
		this.kind = kind;
	}
	
	@Override
	public final Object apply(Object value) {
		switch (kind) {
			default:
				// Any kind not listed below turns a UUID into its string form.
				return ((UUID) value).toString();
				
			case 28:
				{
					final AudioEffectSession session = (AudioEffectSession) value;
					return session.uuid;
				}
			case 27:
				{
					final Number value0 = (Number) value;
					// Replaces a null number with a short zero, so later numeric steps never
					// receive null.
					return value0 != null ? value0 : Short.valueOf((short) 0);
				}
			case 26:
				{
					final JSONArray values = (JSONArray) value;
					// Keeps indexes whose JSON slot is not null, maps each through
					// IndexedMapper(8), drops values rejected by FilterPredicate(4) and turns the
					// rest into ints with ToIntMapper(4).
					return IntStream.range(0, values.length())
						.filter(new IndexPredicate(1, values))
						.mapToObj(new IndexedMapper(8, values))
						.filter(new FilterPredicate(4))
						.mapToInt(new ToIntMapper(4))
						.toArray();
				}
			case 25:
				{
					final Pair<String, Object> session = (Pair<String, Object>) value;
					// The text always begins with the name and "=", and the value is appended only
					// when it is non-null, so a null parameter gives just the name and "=".
					String text = Strings.concat(new StringBuilder(), session.first, "=");
					final Object param = session.second;
					if (param != null) {
						Stream values = null;
						if (param instanceof short[]) {
							final short[] params = (short[]) param;
							values = IntStream.range(0, params.length)
								.mapToObj(new ShortArrayMapper(params, 1));
						}
						// For a short[], each index goes through ShortArrayMapper and the results
						// are joined with colons; any other value is appended through
						// String.valueOf.
						text = text + String.valueOf(values != null ? TextUtils.join(":", (Iterable) values.collect(Collectors.toList())) : param);
					}
					return text;
				}
			case 24:
				{
					final Pair<String,Object> pair = (Pair<String,Object>) value;
					
					return pair.first;
				}
			case 23:
				{
					final AudioEffectSession session = (AudioEffectSession) value;
					// Joins the session UUID and its describe() text with a colon between them.
					return TextUtils.join(":", new String[]{ session.uuid.toString(), session.describe() });
				}
			case 22:
				{
					final AudioEffectSession session = (AudioEffectSession) value;
					return session.preferences.edit().clear();
				}
			case 21:
				{
					final Pair<UUID,String> pair = (Pair<UUID,String>) value;
					return pair.second;
				}
			case 20:
				{
					final Pair<String,String> pair = (Pair<String,String>) value;
					return pair.second;
				}
			case 19:
				{
					final Context ctx = (Context) value;
					// Returns null instead of throwing when the theme defines no colorPrimary.
					return MaterialColors.getColorStateListOrNull(ctx, R.attr.colorPrimary);
				}
			// Kinds 17 and 18 both wrap one colour int in a single-state ColorStateList; a null
			// value fails when it is unboxed.
			case 18:
				return ColorStateList.valueOf((int) value);
			case 17:
				return ColorStateList.valueOf((int) value);
			case 16:
				{
					final SettingsProvider callback = (SettingsProvider) value;

					return callback.getSettings();
				}
			case 15:
				{
					final Slider2 view = (Slider2) value;
					return view.getValue();
				}
			case 14:
				{
					final String[] set = (String[]) value;
					
					// Collecting into a set collapses duplicate strings.
					return Stream.of(set).collect(Collectors.toSet());
				}
			case 13:
				{
					final TextInputEditText view = (TextInputEditText) value;
					return view.getText();
				}
			case 12:
				{
					final AlertDialog dialog = (AlertDialog) value;
					return dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				}
			// Kinds 10 and 11 both parse a UUID string and throw IllegalArgumentException on
			// malformed text.
			case 11:
				return UUID.fromString((String) value);
			case 10:
				return UUID.fromString((String) value);
			
			case 9:
				{
					final String[] array = (String[]) value;
					
					// Parses every string with kind 11, so a single malformed entry throws, and
					// equal UUIDs collapse into one set element.
					return (Set) Arrays.stream(array)
						.map(new SwitchFunction(11))
						.collect(Collectors.toSet());
				}
				
			case 8:
				{
					final Bundle data = (Bundle) value;
					
					// Returns null when the bundle lacks the enabled-types key.
					return data.getStringArray(Keys.EXTRA_AUDIO_EFFECT_TYPES_ENABLED_KEY);
				}
			case 7:
				return ((MenuItem) value).getActionView();
			case 6:
				return ((Set<?>)value).size();
			case 5:
				{
					final String[] strings = (String[]) value;
					
					Stream<UUID> stream = Arrays.stream(strings)
						.map(new DispatchFunction(28));
					
					final List<UUID> order = AudioEffectsDialog.effectTypeOrder;
					
					// Sorts by position in effectTypeOrder; a UUID missing from that list gets
					// index -1 and comes first. For example, with order [A, B], input [B, X, A]
					// becomes [X, A, B].
					return stream
						.sorted(Comparator.comparingInt(uuid ->  order.indexOf(uuid) ))
							.toArray(new ArrayFactory(7));
				}
			case 4:
				{
					final String[] strings = (String[]) value;
					
					// The result is read-only, so callers cannot add or remove elements, and
					// duplicate entries collapse.
					return Collections.unmodifiableSet( 
						(Set) Stream.of(strings)
						.map(new DispatchFunction(27))
						.collect(Collectors.toSet())
					);
				}
			case 3:
				return ((MediaControllerCompat)value).getExtras();
			case 2:
				return ((MenuItem)value).getActionView();
			case 1:
				return ((MaterialToolbar)value).getMenu();
			case 0:
				{
					final Scheme scheme = (Scheme) value;
					return scheme.getPrimary();
				}
		}
	}
}
