/*
 * Implements Consumer with two values bound at construction, target and extra, whose types depend
 * on kind; accept casts them and its argument to whatever its branch needs. Branches cover
 * enabling a menu item, styling a status drawable, tinting and summarising preferences, tinting
 * effect sliders, buttons and tabs from a color scheme, selecting an effect tab by id, sending
 * custom playback actions, and exposing a file through a content URI. Mismatched types throw
 * ClassCastException.
 */
package app.callbacks2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MenuItem;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.preference.Preference;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.widget.Slider2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;

import app.effect.ui.AudioEffectFragment;
import app.effect.ui.BassBoostFragment;
import app.effect.ui.EqualizerFragment;
import app.effect.ui.LoudnessEnhancerFragment;
import app.effect.ui.VirtualizerFragment;
import app.audioeffects.AudioEffectsDialog;
import app.audioeffects.UuidIndexMatcher;
import app.callbacks.ClassCastFunction;
import app.callbacks.ClassPredicate;
import app.callbacks.TaskConsumer;
import app.callbacks.TypeCheckPredicate;
import app.media.Keys;
import metadata.MetadataDialogFragment;
import text.StringChecker;
import app.text.TextViewHelper;
import com.google.android.material.color.utilities.Scheme;
import app.ui.tint.MaterialButtonTints;
import app.ui.tint.SliderTints;
import app.ui.tint.TriTint;
import util.OptionalHelper;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public final /* synthetic */ class ViewBinder implements Consumer {
    /**
     * Second bound value, such as a controller, context, scheme, array or bundle, depending on
     * kind.
     */
    public final /* synthetic */ Object extra;
    public final /* synthetic */ int kind;
    /**
     * First bound value, normally the fragment, dialog, controls or callback that the branch acts
     * on.
     */
    public final /* synthetic */ Object target;

    public /* synthetic */ ViewBinder(Object obj, int i10, Object obj2) {
        this.kind = i10;
        this.target = obj;
        this.extra = obj2;
    }

    public final void accept(Object obj) {
        ColorStateList colorStateList;
        switch (this.kind) {
            case 0:
                MainFragment mainFragment = (MainFragment) this.target;
                MediaControllerCompat mediaControllerCompat = (MediaControllerCompat) this.extra;
                // The item is enabled when the controller chain yields a non-empty string or the
                // fragment has an art URI; an empty chain leaves only the art check.
                int i10 = MainFragment.TAG_INDEX;
                ((MenuItem) obj).setEnabled(StringChecker.isNotEmpty((String) OptionalHelper.map(3, Optional.ofNullable(mediaControllerCompat)).map(new MediaFunctions(11)).orElse((Object) null)) || mainFragment.getArtUri() != null);
                return;
            case 1:
                MainFragment.StatusText statusText = (MainFragment.StatusText) this.target;
                Context context = (Context) this.extra;
                LevelListDrawable levelListDrawable = (LevelListDrawable) obj;
                int i11 = MainFragment.TAG_INDEX;
                // The status code picks which child the level list draws.
                levelListDrawable.setLevel(statusText.code);
                float f10 = 1.0f;
                // Ordinals 0, 5 and 7 are drawn at 0.38 opacity, giving alpha (int)(0.38 * 255) =
                // 96; every other ordinal stays at 255.
                switch (statusText.ordinal()) {
                    case 0:
                    case 5:
                    case 7:
                        f10 = 0.38f;
                        break;
                }
                levelListDrawable.setAlpha((int) (f10 * 255.0f));
                // Only a current child that is Animatable and passes the further check reaches the
                // task consumer; otherwise nothing happens.
                Optional.of(levelListDrawable.getCurrent()).filter(new ClassPredicate(Animatable.class, 8)).map(new ClassCastFunction(Animatable.class, 7)).filter(new TypeCheckPredicate(9)).ifPresent(new TaskConsumer(7));
                int ordinal = statusText.ordinal();
                // Ordinal 1 is tinted with the error color and all others with the on-background
                // color; a null list from an unresolved attribute clears the tint.
                if (ordinal == 1) {
                    colorStateList = MaterialColors.getColorStateListOrNull(context, R.attr.colorError);
                } else {
                    colorStateList = MaterialColors.getColorStateListOrNull(context, R.attr.colorOnBackground);
                }
                levelListDrawable.setTintList(colorStateList);
                return;
            case 2:
                SettingsPreferenceFragment settingsPreferenceFragment = (SettingsPreferenceFragment) this.target;
                Context context2 = (Context) this.extra;
                Preference preference = (Preference) obj;
                Map<Integer, Integer> map = SettingsPreferenceFragment.externalOutputKeyMap;
                settingsPreferenceFragment.getClass();
                // Load the icon from its resource id if it has not been loaded yet.
                    // Resource id 0 means no icon, so u stays null and the tint below is skipped.
                Drawable d10 = preference.getIcon();
                if (d10 != null) {
                    // The purchase preference, matched by its key string, is tinted with the
                    // primary color, every other one with the on-background color.
                    d10.setTintList(MaterialColors.getColorStateListOrNull(context2, Objects.equals(preference.getKey(), settingsPreferenceFragment.getString(R.string.preference_key_purchase)) ? R.attr.colorPrimary : R.attr.colorOnBackground));
                    return;
                }
                return;
            case 3:
                SettingsPreferenceFragment settingsPreferenceFragment2 = (SettingsPreferenceFragment) this.target;
                String str = (String) this.extra;
                Preference preference2 = (Preference) obj;
                Map<Integer, Integer> map2 = SettingsPreferenceFragment.externalOutputKeyMap;
                settingsPreferenceFragment2.getClass();
                // The summary is the formatted string with extra inserted as its argument.
                preference2.setSummary(settingsPreferenceFragment2.getString(R.string.preference_summary_play_store, str));
                return;
            case 4:
                BassBoostFragment bassBoostFragment = (BassBoostFragment) this.target;
                Scheme colorScheme2 = (Scheme) this.extra;
                // Effect sliders share one tinting routine, with each branch passing its own
                // fragment's state alongside the scheme.
                SliderTints.applyTints((Slider2) obj, colorScheme2, bassBoostFragment.binding);
                return;
            case 5:
                EqualizerFragment equalizerFragment = (EqualizerFragment) this.target;
                Slider slider = (Slider) this.extra;
                AudioEffectFragment.SliderViewHolder sliderViewHolder = (AudioEffectFragment.SliderViewHolder) obj;
                UUID uuid = EqualizerFragment.effectUuid;
                equalizerFragment.getClass();
                // Every holder is visited, but only the one whose slider is the changed slider
                // gets a new subtitle, formatted from that slider's value.
                if (sliderViewHolder.slider == slider) {
                    TextViewHelper.setText(sliderViewHolder.subtitle, equalizerFragment.formatter.getFormattedValue(sliderViewHolder.slider.getValue()));
                    return;
                }
                return;
            case 6:
                LoudnessEnhancerFragment loudnessEnhancerFragment = (LoudnessEnhancerFragment) this.target;
                Scheme colorScheme3 = (Scheme) this.extra;
                SliderTints.applyTints((Slider2) obj, colorScheme3, loudnessEnhancerFragment.binder);
                return;
            case 7:
                VirtualizerFragment virtualizerFragment = (VirtualizerFragment) this.target;
                Scheme colorScheme4 = (Scheme) this.extra;
                SliderTints.applyTints((Slider2) obj, colorScheme4, virtualizerFragment.tintState);
                return;
            case 8:
                AudioEffectsDialog audioEffectsDialog = (AudioEffectsDialog) this.target;
                Scheme colorScheme5 = (Scheme) this.extra;
                TabLayout tabLayout = (TabLayout) obj;
                TriTint triTint = audioEffectsDialog.tabColorStates;
                // With a scheme, tints are built from its colors; without one, previously saved
                // tints are restored if any exist, and otherwise the tabs are left untouched.
                if (colorScheme5 != null) {
                    Resources resources = tabLayout.getResources();
                    // Each ColorStateList takes the color of the first state set that matches, and
                    // the empty set matches anything, so it must stay last; a negative entry
                    // requires that state to be absent. The first row's color is on-surface with
                    // an alpha read as a 0 to 1 dimen and scaled to 0 to 255.
                    tabLayout.setTabIconTint(new ColorStateList(new int[][]{new int[]{-16842910}, new int[]{16842913}, new int[0]}, new int[]{ColorUtils.setAlphaComponent(colorScheme5.getOnSurface(), (int) (ResourcesCompat.getFloat(resources, R.dimen.material_emphasis_disabled) * 255.0f)), colorScheme5.getPrimary(), colorScheme5.getOnSurfaceVariant()}));
                    tabLayout.setTabTextColors(new ColorStateList(new int[][]{new int[]{-16842910}, new int[]{16842913}, new int[0]}, new int[]{ColorUtils.setAlphaComponent(colorScheme5.getOnSurface(), (int) (ResourcesCompat.getFloat(resources, R.dimen.material_emphasis_disabled) * 255.0f)), colorScheme5.getPrimary(), colorScheme5.getOnSurfaceVariant()}));
                    // Eight state sets pair with eight colors by position: the four rows
                    // containing 16842913 use the primary color, and of the remaining four the
                    // first uses primary, the next two on-surface and the catch-all
                    // on-surface-variant, each with an opacity read from resources.
                    tabLayout.setTabRippleColor(new ColorStateList(new int[][]{new int[]{16842919, 16842913}, new int[]{16842908, 16842913}, new int[]{android.R.attr.state_hovered, 16842913}, new int[]{16842913}, new int[]{16842919}, new int[]{16842908}, new int[]{android.R.attr.state_hovered}, new int[0]}, new int[]{ColorUtils.setAlphaComponent(colorScheme5.getPrimary(), (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_primary_navigation_tab_active_pressed_state_layer_opacity) * 255.0f)), ColorUtils.setAlphaComponent(colorScheme5.getPrimary(), (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_primary_navigation_tab_active_focus_state_layer_opacity) * 255.0f)), ColorUtils.setAlphaComponent(colorScheme5.getPrimary(), (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_primary_navigation_tab_active_hover_state_layer_opacity) * 255.0f)), ColorUtils.setAlphaComponent(colorScheme5.getPrimary(), (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_ripple_default_alpha) * 255.0f)), ColorUtils.setAlphaComponent(colorScheme5.getPrimary(), (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_primary_navigation_tab_inactive_pressed_state_layer_opacity) * 255.0f)), ColorUtils.setAlphaComponent(colorScheme5.getOnSurface(), (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_primary_navigation_tab_inactive_focus_state_layer_opacity) * 255.0f)), ColorUtils.setAlphaComponent(colorScheme5.getOnSurface(), (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_primary_navigation_tab_inactive_hover_state_layer_opacity) * 255.0f)), ColorUtils.setAlphaComponent(colorScheme5.getOnSurfaceVariant(), (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_ripple_default_alpha) * 255.0f))}));
                    tabLayout.setSelectedTabIndicatorColor(colorScheme5.getPrimary());
                } else if (triTint != null) {
                    tabLayout.setTabIconTint(triTint.first);
                    tabLayout.setTabTextColors(triTint.second);
                    tabLayout.setTabRippleColor(triTint.third);
                }
                // When saved tints were restored, the indicator color is read from the theme's
                // primary attribute on the dialog's tab layout.
                if (colorScheme5 == null && audioEffectsDialog.tabColorStates != null) {
                    try {
                        TabLayout dialogTabLayout = audioEffectsDialog.tabLayout;
                        dialogTabLayout.setSelectedTabIndicatorColor(MaterialColors.getColor(dialogTabLayout, R.attr.colorPrimary));
                        return;
                    } catch (IllegalArgumentException unused) {
                        return;
                    }
                } else {
                    return;
                }
            case 9:
                AudioEffectsDialog audioEffectsDialog2 = (AudioEffectsDialog) this.target;
                UUID[] uuidArr = (UUID[]) this.extra;
                String str2 = (String) obj;
                Map<UUID, Integer> map3 = AudioEffectsDialog.displayNameResIds;
                audioEffectsDialog2.getClass();
                UUID parsedUuid;
                // A string that is not a valid UUID ends the branch silently.
                try {
                    parsedUuid = UUID.fromString(str2);
                } catch (IllegalArgumentException unused2) {
                    return;
                }
                // Only the lowest matching index is passed on, so a later duplicate id in the
                // array is never selected; no match does nothing.
                IntStream.range(0, uuidArr.length).filter(new UuidIndexMatcher(parsedUuid, uuidArr)).findFirst().ifPresent(new IntArgConsumer(1, audioEffectsDialog2));
                return;
            case 10:
                MetadataDialogFragment metadataDialogFragment = (MetadataDialogFragment) this.target;
                Scheme colorScheme6 = (Scheme) this.extra;
                MaterialButtonTints.applyTints((MaterialButton) obj, colorScheme6, metadataDialogFragment.artworkTarget);
                return;
            case 11:
                MediaControllerCompat.TransportControls transportControls = (MediaControllerCompat.TransportControls) this.target;
                Bundle bundle = (Bundle) this.extra;
                PlaybackStateCompat.CustomAction customAction = (PlaybackStateCompat.CustomAction) obj;
                String str3 = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                // The same bound bundle is sent with each custom action this consumer receives.
                transportControls.sendCustomAction(customAction, bundle);
                return;
            default:
                RaopMediaBrowserService.SessionCallback sessionCallback = (RaopMediaBrowserService.SessionCallback) this.target;
                Bundle bundle2 = (Bundle) this.extra;
                File file = (File) obj;
                // FileProvider throws IllegalArgumentException when the file lies outside the
                // paths configured for this authority.
                Uri b10 = FileProvider.getUriForFile(sessionCallback.service, "com.dalrato.norviren.fileprovider", file);
                // Each file is stored under the same key, so after several calls the bundle holds
                // only the last URI.
                bundle2.putParcelable(Keys.EXTRA_URI_KEY, b10);
                return;
        }
    }

    /**
     * Every kind composes this consumer with the given one in the standard Consumer way.
     */
    public final /* synthetic */ Consumer andThen(Consumer consumer) {
        int i10 = this.kind;
        return Consumer.super.andThen(consumer);
    }
}
