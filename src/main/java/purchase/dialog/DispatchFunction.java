/*
 * One Function class whose behaviour is selected by delegateId. Each case casts its input to a
 * fixed type and returns one value read from it, such as a map's entry set, a preference store, a
 * product, an entitlement flag, a Bundle extra or a parsed UUID. Ids outside 0 to 28 fall through
 * to the default case. andThen and compose defer to the interface defaults.
 */
package purchase.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.Menu;
import android.view.MenuItem;

import app.prefs.PreferenceStore;
import app.audioeffects.SwitchFunction;
import app.effect.ui.AudioEffectFragment;
import app.media.Keys;
import app.callbacks.SettingsProvider;
import analytics.AnalyticsEvent;

import com.dalrato.norviren.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public final class DispatchFunction
	implements
		Function
{
	public final int delegateId;

	public DispatchFunction(int delegateId)
	{
		this.delegateId = delegateId;
	}

	@Override
	public Object apply(Object p1)
	{
		switch(this.delegateId)
		{
			// MessageDialogFragment uses id 0 to turn its button-title map into the entry set it
			// loops over.
			case 0:
				return ((Map)p1).entrySet();
			case 1:
				return PreferenceStore.fromContext((Context)p1);
			case 2:
				return ((List)p1).stream();
			case 3:
				return ((com.revenuecat.purchases.Package)p1).getProduct();
			case 4:
				// The boolean result is boxed to Boolean, because apply returns Object.
				return ((EntitlementInfo)p1).isActive();
			case 5:
				return new AnalyticsEvent((Context)p1, 3);
			case 6:
				return ((EntitlementInfos)p1).get("premium");
			case 7:
				return ((EntitlementInfo)p1).isActive();
			case 8:
				return PreferenceStore.fromContext((Context)p1);
			case 9:
				return ((Bundle)p1).getStringArray(Keys.EXTRA_AUDIO_EFFECT_TYPES_ENABLED_KEY);
			case 10:
				return ((SettingsProvider)p1).getSettings();
			case 11:
				return ((SettingsProvider)p1).getSettings();
			case 12:
				return ((AudioEffectFragment.SliderViewHolder)p1).slider;
			case 13:
				return ((SettingsProvider)p1).getSettings();
			case 14:
				return ((SettingsProvider)p1).getSettings();
			case 15:
				// Bundle.getBoolean returns true when the key is absent.
				return ((Bundle)p1).getBoolean("STRENGTH_SUPPORTED", true);
			case 16:
				return ((Menu)p1).findItem(R.id.enable);
			case 17:
				return ((MenuItem)p1).getActionView();
			case 18:
				return ((SettingsProvider)p1).getSettings();
			case 19:
				// The Integer is unboxed here, so a null input throws NullPointerException.
				return ColorStateList.valueOf(((Integer)p1).intValue());
			case 20:
				return ((Menu)p1).findItem(R.id.enable);
			case 21:
				return ((Bundle)p1).getStringArray(Keys.EXTRA_AUDIO_EFFECT_TYPES_ENABLED_KEY);
			case 22:
				return ((MaterialToolbar)p1).getMenu();
			case 23:
				return ((AudioEffect.Descriptor)p1).type;
			case 24:
				return ((MediaControllerCompat)p1).getExtras();
			case 25:
				// Each string is mapped through SwitchFunction(10) and collected into a set, so
				// equal results collapse into one, and the set is wrapped read-only.
				return Collections.unmodifiableSet(Stream.of((String[])p1).map(new SwitchFunction(10)).collect(Collectors.toSet()));
			case 26:
				return ((Bundle)p1).getStringArray(Keys.EXTRA_AUDIO_EFFECT_TYPES_AVAILABLE_KEY);
			case 27:
				// UUID.fromString throws IllegalArgumentException on a malformed string.
				return UUID.fromString((String)p1);
			case 28:
				return UUID.fromString((String)p1);
			// Covers every id not listed above, negative ones included.
			default:
				return ((TextInputEditText)p1).getText();
		}
	}

	@Override
	public Function andThen(Function p1)
	{
		switch(this.delegateId)
		{
			// With only a default branch, every id gets the standard composition: this apply
			// first, then p1.
			default:
				return Function.super.andThen(p1);
		}
	}

	@Override
	public Function compose(Function p1)
	{
		switch(this.delegateId)
		{
			default:
				return Function.super.compose(p1);
		}
	}
}
