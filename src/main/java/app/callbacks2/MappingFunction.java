/*
 * One Function whose behaviour is picked by the integer kind given at construction, so a single
 * class serves as many stream and Optional mapping steps. apply casts its input to the type the
 * chosen kind expects and returns one derived value, such as a view, a string, a media controller,
 * a bundle entry, a parsed pair, a billing value or a slider. Several kinds act alike (4 and 20, 5
 * and 7, 16 and 19, and 22, 26 and 28), and kind 10 chains kind 11 internally. An input of the
 * wrong type for the kind fails with ClassCastException.
 */
package app.callbacks2;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Pair;
import android.util.Range;
import android.view.MenuItem;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.models.Price;

import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import app.callbacks.IndexedMapper;
import app.callbacks.SettingsProvider;
import app.callbacks.ValuePredicate;
import app.effect.ui.AudioEffectFragment;
import app.media.util.PlaybackUtils;
import app.prefs.PreferenceStore;
import org.json.JSONObject;
import tasks.PendingTask;
import tasks.TaskAwaiter;

public final class MappingFunction implements Function {
	public final int kind;

	public MappingFunction(int kind) {
		this.kind = kind;
	}

	@Override
	public final Function andThen(Function after) {
		Function u;
		// Every branch delegates to the interface default, so andThen behaves the same for every
		// kind.
		switch (kind) {
		default:
			u = Function.super.andThen(after);
			break;
		case 1:
			u = Function.super.andThen(after);
			break;
		case 2:
			u = Function.super.andThen(after);
			break;
		case 3:
			u = Function.super.andThen(after);
			break;
		case 4:
			u = Function.super.andThen(after);
			break;
		case 5:
			u = Function.super.andThen(after);
			break;
		case 6:
			u = Function.super.andThen(after);
			break;
		case 7:
			u = Function.super.andThen(after);
			break;
		case 8:
			u = Function.super.andThen(after);
			break;
		case 9:
			u = Function.super.andThen(after);
			break;
		case 10:
			u = Function.super.andThen(after);
			break;
		case 11:
			u = Function.super.andThen(after);
			break;
		case 12:
			u = Function.super.andThen(after);
			break;
		case 13:
			u = Function.super.andThen(after);
			break;
		case 14:
			u = Function.super.andThen(after);
			break;
		case 15:
			u = Function.super.andThen(after);
			break;
		case 16:
			u = Function.super.andThen(after);
			break;
		case 17:
			u = Function.super.andThen(after);
			break;
		case 18:
			u = Function.super.andThen(after);
			break;
		case 19:
			u = Function.super.andThen(after);
			break;
		case 20:
			u = Function.super.andThen(after);
			break;
		case 21:
			u = Function.super.andThen(after);
			break;
		case 22:
			u = Function.super.andThen(after);
			break;
		case 23:
			u = Function.super.andThen(after);
			break;
		case 24:
			u = Function.super.andThen(after);
			break;
		case 25:
			u = Function.super.andThen(after);
			break;
		case 26:
			u = Function.super.andThen(after);
			break;
		case 27:
			u = Function.super.andThen(after);
			break;
		case 28:
			u = Function.super.andThen(after);
			break;
		}

		return u;
	}

	@Override
	public final Object apply(Object t) {
		Object r;
		switch (kind) {
			// Any kind outside 0 to 28, negative ones included, lands here and expects a MenuItem.
			default:
				MenuItem item = (MenuItem) t;
				r = item.getActionView();
				return r;
			case 0:
				Pair pair = (Pair) t;
				// The cast fails if the pair's second element is not a CharSequence, while a null
				// second element passes through as null.
				r = (CharSequence) pair.second;
				return r;
			case 1:
				Preference p = (Preference) t;
				// A group expands into a stream over child indices 0 to count minus one, each
				// mapped by IndexedMapper with that group, so an empty group gives an empty
				// stream. Any other preference becomes a one-element stream, which lets a flatMap
				// treat groups and single preferences alike.
				Stream s = p instanceof PreferenceGroup
						? (Stream) IntStream.range(0, ((PreferenceGroup) p).getPreferenceCount())
						.mapToObj(new IndexedMapper(3, (PreferenceGroup) p))
						: Stream.of(p);
				return s;
			case 2:
				Spanned span = (Spanned) t;
				// toString drops the spans and keeps only the characters.
				r = span.toString();
				return r;
			case 3:
				Context context = (Context) t;
				r = PreferenceStore.fromContext(context);
				return r;
			case 4:
				MediaControllerCompat mc = (MediaControllerCompat) t;
				r = mc.getExtras();
				return r;
			case 5:
				SettingsPreferenceFragment.MediaHost host = (SettingsPreferenceFragment.MediaHost) t;
				r = host.getMediaControllerCompat();
				return r;
			case 6:
				Bundle extras = (Bundle) t;
				r = PlaybackUtils.getRatingType(extras);
				return r;
			case 7:
				host = (SettingsPreferenceFragment.MediaHost) t;
				r = host.getMediaControllerCompat();
				return r;
			case 8:
				PendingTask task = (PendingTask) t;
				String installationId = null;
				try {
					// Blocks the calling thread for at most five seconds. A timeout, a failed task
					// or an interrupt leaves the result null instead of throwing.
					installationId = (String) TaskAwaiter.await(task, 5L, TimeUnit.SECONDS);
				} catch (ExecutionException | InterruptedException | TimeoutException e) {
					// Absorb
				}
				r = installationId;
				return r;
			case 9:
				String entry = (String) t;
				// The limit of 2 splits only at the first equals sign: "a=b=c" gives ("a", "b=c")
				// and "=x" gives ("", "x"), while "abc" yields one part and throws.
				String[] parts = entry.split("=", 2);
				if (parts.length < 2) throw new IllegalArgumentException();
				r = Pair.create(parts[0], parts[1]);
				return r;
			case 10:
				JSONObject data = (JSONObject) t;
				// The body text goes through kind 11 to become parsed HTML and is then filtered by
				// ValuePredicate(24), so the result is an Optional that may be empty.
				r = Optional.of(data
						.optString("body"))
						.map(new MappingFunction(11))
						.filter(new ValuePredicate(24));
				return r;
			case 11:
				String body = (String) t;
				// Compact mode needs API 24 (N), and older releases fall back to the
				// single-argument overload.
				r = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
						? Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT)
						: Html.fromHtml(body);
				return r;
			case 12:
				View view = (View) t;
				r = view.getTag();
				return r;
			case 13:
				Offering offering = (Offering) t;
				r = offering.getAvailablePackages();
				return r;
			case 14:
				Stream packageStream = (Stream) t;
				// Returns an Optional of the first element and consumes the stream. A null first
				// element makes findFirst throw NullPointerException.
				r = packageStream.findFirst();
				return r;
			case 15:
				Price price = (Price) t;
				r = price.getFormatted();
				return r;
			case 16:
				EntitlementInfos entitlementInfos = (EntitlementInfos) t;
				// Looks up the entitlement stored under "premium", exactly as kind 19 does.
				r = entitlementInfos.get("premium");
				return r;
			case 17:
				EntitlementInfo entitlementInfo = (EntitlementInfo) t;
				r = entitlementInfo.isActive();
				return r;
			case 18:
				List packageList = (List) t;
				// Works like kind 14 but streams the list first, so an empty list gives an empty
				// Optional.
				r = packageList.stream()
						.findFirst();
				return r;
			case 19:
				entitlementInfos = (EntitlementInfos) t;
				r = entitlementInfos.get("premium");
				return r;
			case 20:
				mc = (MediaControllerCompat) t;
				r = mc.getExtras();
				return r;
			case 21:
				String type = (String) t;
				// Text that is not in UUID form makes fromString throw IllegalArgumentException.
				r = UUID.fromString(type);
				return r;
			case 22:
				AudioEffectFragment.SliderViewHolder holder = (AudioEffectFragment.SliderViewHolder) t;
				r = holder.slider;
				return r;
			case 23:
				Bundle info = (Bundle) t;
				// A bundle without this key counts as supporting strength.
				r = info.getBoolean("STRENGTH_SUPPORTED", true);
				return r;
			case 24:
				short[] limits = (short[]) t;
				// Only the first two elements are read, so {-1500, 1500} gives the range [-1500,
				// 1500]. A shorter array throws ArrayIndexOutOfBoundsException, and a lower bound
				// above the upper bound makes Range.create throw IllegalArgumentException.
				r = Range.create(limits[0], limits[1]);
				return r;
			case 25:
				holder = (AudioEffectFragment.SliderViewHolder) t;
				// The float value is truncated toward zero and boxed as a Short, so 12.7 becomes
				// 12 and -3.9 becomes -3. Values beyond the short range wrap, so 40000 becomes
				// -25536.
				r = (short) holder.slider.getValue();
				return r;
			case 26:
				holder = (AudioEffectFragment.SliderViewHolder) t;
				r = holder.slider;
				return r;
			case 27:
				SettingsProvider provider = (SettingsProvider) t;
				r = provider.getSettings();
				return r;
			case 28:
				holder = (AudioEffectFragment.SliderViewHolder) t;
				r = holder.slider;
				return r;
		}
	}

	@Override
	public final Function compose(Function before) {
		Function v;
		// As in andThen, every branch uses the interface default.
		switch (kind) {
		default:
			v = Function.super.compose(before);
			break;
		case 1:
			v = Function.super.compose(before);
			break;
		case 2:
			v = Function.super.compose(before);
			break;
		case 3:
			v = Function.super.compose(before);
			break;
		case 4:
			v = Function.super.compose(before);
			break;
		case 5:
			v = Function.super.compose(before);
			break;
		case 6:
			v = Function.super.compose(before);
			break;
		case 7:
			v = Function.super.compose(before);
			break;
		case 8:
			v = Function.super.compose(before);
			break;
		case 9:
			v = Function.super.compose(before);
			break;
		case 10:
			v = Function.super.compose(before);
			break;
		case 11:
			v = Function.super.compose(before);
			break;
		case 12:
			v = Function.super.compose(before);
			break;
		case 13:
			v = Function.super.compose(before);
			break;
		case 14:
			v = Function.super.compose(before);
			break;
		case 15:
			v = Function.super.compose(before);
			break;
		case 16:
			v = Function.super.compose(before);
			break;
		case 17:
			v = Function.super.compose(before);
			break;
		case 18:
			v = Function.super.compose(before);
			break;
		case 19:
			v = Function.super.compose(before);
			break;
		case 20:
			v = Function.super.compose(before);
			break;
		case 21:
			v = Function.super.compose(before);
			break;
		case 22:
			v = Function.super.compose(before);
			break;
		case 23:
			v = Function.super.compose(before);
			break;
		case 24:
			v = Function.super.compose(before);
			break;
		case 25:
			v = Function.super.compose(before);
			break;
		case 26:
			v = Function.super.compose(before);
			break;
		case 27:
			v = Function.super.compose(before);
			break;
		case 28:
			v = Function.super.compose(before);
			break;
		}

		return v;
	}
}
