/*
 * Checks the audio effects dialog against a live receiver session. Before each test, an RTSP
 * ANNOUNCE opens the audio session. The dialog is then opened from the main screen, and its effect
 * pages, enable switch and toolbar menu are driven. After each step the test checks three places:
 * the AudioEffect instances the service keeps, the per-effect SharedPreferences, and the preset
 * store. The helpers share an ordering rule: page() must select an effect's page before
 * enableSwitch() is clicked, because the toolbar switch acts on whichever page is current.
 */
package com.dalrato.norviren.effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalrato.norviren.AppRunner;
import com.dalrato.norviren.R;
import com.dalrato.norviren.RtspClient;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import org.jboss.netty.channel.Channel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import app.audio.effects.EqualizerSettings;
import app.audioeffects.AudioEffectsDialog;
import app.audioeffects.PresetDeleteDialog;
import app.audioeffects.SavePresetDialog;
import app.effect.ui.AudioEffectFragment;
import app.effect.ui.BassBoostFragment;
import app.effect.ui.EqualizerFragment;
import app.effect.ui.LoudnessEnhancerFragment;
import app.effect.ui.ReverbFragment;
import app.effect.ui.VirtualizerFragment;
import app.prefs.PreferenceStore;

/**
 * The audio effects dialog, opened from the main screen's effects button while a sender holds an
 * audio session on the receiver: its controls reach the session's effects and the stored
 * properties, and presets are saved, applied and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEffectsTest {
    /**
     * These fields are rebuilt for every test. The RTSP client keeps the sender's session open
     * until close() runs.
     */
    AppRunner app;
    RaopMediaBrowserService service;
    RtspClient rtsp;

    @Before
    public void startSession() throws Exception {
        // The service is started by AppRunner.launch, so it can only be read after that call.
        app = AppRunner.launch();
        service = app.service.get();
        // Port 0 lets the operating system pick a free port. The client below connects to
        // whichever port the listener actually received.
        Channel listening = service.connectToAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
                .awaitUninterruptibly().getChannel();
        rtsp = new RtspClient(((InetSocketAddress) listening.getLocalAddress()).getPort());
        // The SDP describes one audio stream: dynamic RTP payload 96 mapped to L16 (16-bit linear
        // PCM) at 44100 Hz with 2 channels.
        String sdp = "v=0\r\no=iTunes 1 0 IN IP4 127.0.0.1\r\ns=iTunes\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio 0 RTP/AVP 96\r\na=rtpmap:96 L16/44100/2\r\n";
        // A 200 means the receiver accepted the session. Without it, no audio track or session
        // effects exist and every live() call would fail.
        assertEquals(200, rtsp.request("ANNOUNCE", "application/sdp", sdp.getBytes(StandardCharsets.UTF_8)).status);
        // Gives the session's output and audio track 300 ms to come up before the dialog is
        // opened.
        AppRunner.run(Duration.ofMillis(300));
    }

    @After
    public void close() throws IOException {
        // Closes the sender's connection first, then shuts the app and its service down.
        rtsp.close();
        app.close();
    }

    @Test
    public void dialogDrivesTheSessionEffects() {
        AudioEffectsDialog<?> dialog = openAndSetEffects();
        // Enabling one effect on a page also turns on the app-wide AUDIO_EFFECTS_ENABLED flag.
        assertTrue(PreferenceStore.fromContext(service).prefs.getBoolean(PreferenceStore.PreferenceKey.AUDIO_EFFECTS_ENABLED.keyName, false));
        Equalizer equalizer = live(Equalizer.class);
        assertTrue(equalizer.getEnabled());
        // Equalizer band levels are in millibels, so 600 is the 6 dB set in openAndSetEffects. The
        // band is looked up by its predefined frequency rather than by index.
        assertEquals(600, equalizer.getBandLevel(equalizer.getBand(new EqualizerSettings(service).predefinedFrequencies[1])));
        // The stored band levels are one comma-separated string, and index 1 is the second band,
        // the one the slider moved.
        assertEquals("600", stored(AudioEffect.EFFECT_TYPE_EQUALIZER).getString("PREDEFINED_BAND_LEVELS", "").split(",")[1]);
        BassBoost bassBoost = live(BassBoost.class);
        assertTrue(bassBoost.getEnabled());
        // Bass boost strength runs from 0 to 1000, so 500 is half strength. It must match both the
        // live effect and the stored STRENGTH.
        assertEquals(500, bassBoost.getRoundedStrength());
        assertEquals(500, stored(AudioEffect.EFFECT_TYPE_BASS_BOOST).getInt("STRENGTH", 0));

        // Save a preset: an empty name is refused, a new one is saved and listed.
        SavePresetDialog save = menuDialog(dialog, R.id.save_preset);
        save.editText.setText("");
        // An empty name sets an error on the text layout and disables the positive button, so no
        // preset can be saved without a name.
        assertNotNull(save.layout.getError());
        assertFalse(button(save).isEnabled());
        save.editText.setText("Rock");
        button(save).performClick();
        // Lets the save finish so the dialog's presetNames and the toolbar's preset item are
        // refreshed before they are read.
        AppRunner.run(Duration.ofMillis(300));
        assertArrayEquals(new String[]{"Rock"}, dialog.presetNames);
        assertEquals("Rock", String.valueOf(dialog.toolbar.getMenu().findItem(R.id.item_preset).getTitle()));
        // Each preset is stored as a string set of key=value entries covering the effects'
        // properties, here including the bass boost's STRENGTH=500.
        assertTrue(presets().getStringSet("Rock", null).stream().anyMatch(entry -> entry.contains("STRENGTH=500")));
        // Saving under that name again is flagged.
        save = menuDialog(dialog, R.id.save_preset);
        save.editText.setText("Rock");
        // A name already in use is not refused as an error. Instead, the helper text warns that
        // the preset exists.
        assertEquals(service.getString(R.string.text_layout_helper_text_audio_effects_save_preset_preset_exists),
                String.valueOf(save.layout.getHelperText()));
        save.dismiss();
        // Lets the dismissal take effect before the next child dialog is looked up under the same
        // fragment tag.
        AppRunner.idle();

        // Delete it.
        PresetDeleteDialog delete = menuDialog(dialog, R.id.manage_presets);
        ListView list = ((AlertDialog) delete.getDialog()).getListView();
        // Checks the first row, which is the only preset, "Rock", before the positive button
        // confirms the deletion.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        button(delete).performClick();
        AppRunner.run(Duration.ofMillis(300));
        assertArrayEquals(new String[0], dialog.presetNames);
        assertNull(presets().getStringSet("Rock", null));

        // The default preset switches every effect off.
        assertTrue(dialog.toolbar.getMenu().performIdentifierAction(R.id.apply_default_preset, 0));
        AppRunner.run(Duration.ofMillis(300));
        // Defaults of true make these checks fail if the ENABLED key is missing, so they prove a
        // stored false.
        assertFalse(stored(AudioEffect.EFFECT_TYPE_EQUALIZER).getBoolean("ENABLED", true));
        assertFalse(stored(AudioEffect.EFFECT_TYPE_BASS_BOOST).getBoolean("ENABLED", true));
        // Switching everything off also removes the service's live effect instances and clears the
        // app-wide flag.
        assertTrue(service.audioEffects.isEmpty());
        assertFalse(PreferenceStore.fromContext(service).prefs.getBoolean(PreferenceStore.PreferenceKey.AUDIO_EFFECTS_ENABLED.keyName, true));
    }

    /** A saved preset, read back from its stored text, puts its values on the session's effects again. */
    @Test
    public void appliedPresetRestoresItsValues() {
        AudioEffectsDialog<?> dialog = openAndSetEffects();
        SavePresetDialog save = menuDialog(dialog, R.id.save_preset);
        save.editText.setText("Rock");
        button(save).performClick();
        // Idling is enough here, because only the saved name is needed for the toolbar's preset
        // item.
        AppRunner.idle();
        assertTrue(dialog.toolbar.getMenu().performIdentifierAction(R.id.apply_default_preset, 0));
        AppRunner.run(Duration.ofMillis(300));
        // After the default preset no live effect remains, so anything live() finds below was
        // created by applying "Rock".
        assertTrue(service.audioEffects.isEmpty());

        // The item_preset menu entry carries the saved preset's name as its title, and its item id
        // applies that preset.
        MenuItem rock = dialog.toolbar.getMenu().findItem(R.id.item_preset);
        assertEquals("Rock", String.valueOf(rock.getTitle()));
        assertTrue(dialog.toolbar.getMenu().performIdentifierAction(rock.getItemId(), 0));
        AppRunner.run(Duration.ofMillis(300));
        Equalizer equalizer = live(Equalizer.class);
        assertTrue(equalizer.getEnabled());
        assertEquals(600, equalizer.getBandLevel(equalizer.getBand(new EqualizerSettings(service).predefinedFrequencies[1])));
        BassBoost bassBoost = live(BassBoost.class);
        assertTrue(bassBoost.getEnabled());
        assertEquals(500, bassBoost.getRoundedStrength());
    }

    /** The virtualizer, loudness enhancer and preset reverb pages set their live effects; clearing a page drops its properties. */
    @Test
    public void otherEffectPagesReachTheirEffects() {
        app.view(R.id.effects).performClick();
        AppRunner.idle();
        // The main fragment's child fragment manager shows the effects dialog under the tag
        // DIALOG_IN_MAIN.
        AudioEffectsDialog<?> dialog = (AudioEffectsDialog<?>) mainFragments().findFragmentByTag("DIALOG_IN_MAIN");
        VirtualizerFragment virtualizerPage = page(dialog, AudioEffect.EFFECT_TYPE_VIRTUALIZER);
        enableSwitch(dialog).performClick();
        AppRunner.run(Duration.ofMillis(300));
        // Virtualizer strength uses the same 0–1000 range as bass boost. The value is checked both
        // live and in storage below.
        virtualizerPage.mSliderBinder.slider.setValue(700);
        LoudnessEnhancerFragment loudnessPage = page(dialog, AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER);
        enableSwitch(dialog).performClick();
        AppRunner.run(Duration.ofMillis(300));
        // The loudness enhancer's target gain is in millibels, so 800 is 8 dB.
        loudnessPage.sliderRow.slider.setValue(800);
        ReverbFragment reverbPage = page(dialog, AudioEffect.EFFECT_TYPE_PRESET_REVERB);
        enableSwitch(dialog).performClick();
        AppRunner.run(Duration.ofMillis(300));
        // This relies on the preset group's children being in PresetReverb preset-number order, so
        // the child at PRESET_LARGEHALL selects that preset.
        reverbPage.presetGroup.getChildAt(PresetReverb.PRESET_LARGEHALL).performClick();
        AppRunner.run(Duration.ofMillis(300));
        assertEquals(700, live(Virtualizer.class).getRoundedStrength());
        assertEquals(800, (int) live(LoudnessEnhancer.class).getTargetGain());
        assertEquals(PresetReverb.PRESET_LARGEHALL, live(PresetReverb.class).getPreset());
        // The reverb page is still current, so its stored PRESET key is the one the clear action
        // acts on next.
        assertTrue(stored(AudioEffect.EFFECT_TYPE_PRESET_REVERB).contains("PRESET"));

        // Clearing acts only on the current page: reverb loses its PRESET key, while the
        // virtualizer keeps its stored strength of 700.
        assertTrue(dialog.toolbar.getMenu().performIdentifierAction(R.id.clear_effect_properties, 0));
        AppRunner.run(Duration.ofMillis(300));
        assertFalse(stored(AudioEffect.EFFECT_TYPE_PRESET_REVERB).contains("PRESET"));
        assertEquals(700, stored(AudioEffect.EFFECT_TYPE_VIRTUALIZER).getInt("STRENGTH", 0));
    }

    /**
     * Opens the dialog from the main screen's effects button, enables the equalizer and moves its
     * second band to 6 dB, then enables the bass boost at half strength.
     */
    AudioEffectsDialog<?> openAndSetEffects() {
        // Shared by the first two tests. It leaves the equalizer with its second band at 600
        // millibels and the bass boost at 500, both enabled.
        app.view(R.id.effects).performClick();
        AppRunner.idle();
        AudioEffectsDialog<?> dialog = (AudioEffectsDialog<?>) mainFragments().findFragmentByTag("DIALOG_IN_MAIN");
        assertNotNull(dialog);
        EqualizerFragment equalizerPage = page(dialog, AudioEffect.EFFECT_TYPE_EQUALIZER);
        // The toolbar switch enables the effect of the page just selected by page(). Reversing the
        // two calls would enable the wrong effect.
        enableSwitch(dialog).performClick();
        AppRunner.run(Duration.ofMillis(300));
        // Five bands are shown. Index 3's centre of 3600 Hz checks the caption formatting.
        assertEquals(5, equalizerPage.bandViews.size());
        // a band centred off a whole kilohertz is captioned in hertz, not cut down to "3 kHz"
        assertEquals("3600 Hz", String.valueOf(equalizerPage.bandViews.get(3).caption.getText()));
        equalizerPage.bandViews.get(1).slider.setValue(600);
        BassBoostFragment bassPage = page(dialog, AudioEffect.EFFECT_TYPE_BASS_BOOST);
        enableSwitch(dialog).performClick();
        AppRunner.run(Duration.ofMillis(300));
        // Run again after the last slider change so its value reaches the live effect and storage
        // before the tests read them.
        bassPage.sliderHolder.slider.setValue(500);
        AppRunner.run(Duration.ofMillis(300));
        return dialog;
    }

    /** The effect of the given class that the service holds on the sender's audio session. */
    <T extends AudioEffect> T live(Class<T> type) {
        // Takes the first instance of the class among the service's effects. The assertion below
        // fails with the class name if there is none.
        AudioEffect effect = service.audioEffects.values().stream().filter(type::isInstance).findFirst().orElse(null);
        assertNotNull("no live " + type.getSimpleName(), effect);
        // The effect must still be known to Robolectric's ShadowAudioEffect registry, which tracks
        // effects created and not yet released.
        assertTrue(ShadowAudioEffect.getAudioEffects().contains(effect));
        // Checks that the effect is attached to the same audio session as the AudioTrack playing
        // the first stream client's RAOP output.
        assertEquals(service.server.streamClients().findFirst().get().getPipeline().get(raop.RaopAudioHandler.class)
                .getOutput().sink.audioTrack.getAudioSessionId(), ((ShadowAudioEffect) Shadow.extract(effect)).getAudioSession());
        return type.cast(effect);
    }

    /**
     * Returns the SharedPreferences the service keeps for one effect type, keyed by the effect's
     * UUID. These hold keys such as ENABLED, STRENGTH and PRESET.
     */
    SharedPreferences stored(UUID type) {
        return service.effectSettings.get(type).prefs;
    }

    SharedPreferences presets() {
        return service.presetStore.preferences;
    }

    /** A child dialog opened from the effects dialog's toolbar menu. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T menuDialog(AudioEffectsDialog<?> dialog, int item) {
        // performIdentifierAction returns true only when the menu handled the item, so an unknown
        // or disabled item fails here.
        assertTrue(dialog.toolbar.getMenu().performIdentifierAction(item, 0));
        AppRunner.idle();
        // Child dialogs opened from the toolbar are shown under the tag DIALOG_IN_AUDIO_EFFECTS.
        // The unchecked cast fails at the caller if the wrong dialog opened.
        return (T) dialog.getChildFragmentManager().findFragmentByTag("DIALOG_IN_AUDIO_EFFECTS");
    }

    static Button button(DialogFragment fragment) {
        return ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T page(AudioEffectsDialog<?> dialog, UUID type) {
        // Jumps to the pager position of the effect's UUID without scrolling. The 300 ms run lets
        // the page's fragment be created.
        dialog.viewPager.setCurrentItem(Arrays.asList(dialog.presetPagerAdapter.uuids).indexOf(type), false);
        AppRunner.run(Duration.ofMillis(300));
        // Fails if the pager did not land on the requested type, for example when the UUID is not
        // among the adapter's uuids.
        assertEquals(type, dialog.getCurrentDescriptor().type);
        // Returns the child fragment for this effect type. get() throws if that page's fragment
        // has not been created.
        return (T) dialog.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AudioEffectFragment && ((AudioEffectFragment<?>) f).getEffectType().equals(type))
                .findFirst().get();
    }

    static CompoundButton enableSwitch(AudioEffectsDialog<?> dialog) {
        // The enable switch is the action view of the toolbar's enable item, shared by all pages.
        return (CompoundButton) dialog.toolbar.getMenu().findItem(R.id.enable).getActionView();
    }

    FragmentManager mainFragments() {
        // This is the fragment manager that owns the effects dialog, not the activity's own
        // manager.
        return app.activity.get().getSupportFragmentManager().findFragmentById(R.id.fragment_main).getChildFragmentManager();
    }
}
