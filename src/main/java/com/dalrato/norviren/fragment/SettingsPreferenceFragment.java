/*
 * Preference screen fragment that inflates a preferences resource named in its arguments, attaches
 * behaviour to individual preferences, and keeps some of them in step with a media session. A
 * MediaHost (parent fragment or activity) is found in onAttach. Its connection callback is
 * registered in onCreate and removed in onDestroy. On connection a PlaybackCallback is registered
 * on the controller, and extras or playback-state changes then call updateState. updateState
 * enables the transcoder-preset preference and sets the purchase preference's visibility. The
 * cancellationSignal and handler are shared with the background installation-id task and are
 * purged in onDestroyView. Static helpers parse track/format specs and build readable media-format
 * descriptions and preset entries.
 */
package com.dalrato.norviren.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.OperationCanceledException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.prefs.PreferenceStore;

import app.callbacks.ActionConsumer;
import app.callbacks.ClassCastFunction;
import app.callbacks.ClassPredicate;
import app.callbacks.DispatchConsumer;
import metadata.FilterPredicate;
import app.callbacks.TaskConsumer;
import app.callbacks.SwitchConsumer;
import app.callbacks.ValueMapper;
import app.callbacks.ValuePredicate;
import app.callbacks.ViewConsumer;

import com.dalrato.norviren.R;
import com.dalrato.norviren.preference.ListPreference2;

import purchase.dialog.PurchaseDialogFragment;

import tasks.CancellableTask;

import util.OptionalHelper;

import config.BoundFunction;
import config.ConfigKey;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.callbacks2.IndexedMapper;
import app.callbacks2.MappingFunction;
import app.callbacks2.MessageHandlerCallback;
import app.callbacks2.PreferenceFunction;
import app.callbacks2.ResourceLookupFunction;
import app.callbacks2.SettingsActionConsumer;
import app.callbacks2.SettingsPreferenceConsumer;
import app.callbacks2.SwitchFunction;
import app.callbacks2.ValueExtractorFunction;
import app.callbacks2.ViewBinder;
import app.callbacks2.VisibilityConsumer;

public final class SettingsPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

    /**
     * Implemented by whichever of the parent fragment or activity hosts this screen; it provides
     * the connection-callback registration and the media controller this fragment reads.
     */
    public interface MediaHost {

        boolean registerCallback(final MediaBrowserCompat.ConnectionCallback callback);
        boolean unregisterCallback(final MediaBrowserCompat.ConnectionCallback callback);
        MediaControllerCompat getMediaControllerCompat();
        boolean disconnect();
        boolean getValue();
    }

    /**
     * A track id paired with a MediaFormat; MediaResultReceiver compares trackId with the muxer
     * output track carried in a command result.
     */
    public static final class FormatSpec {

        public final int trackId;
        public final MediaFormat format;

        /**
         * Expects "trackId:rest". The split limit of 2 keeps any later colons inside rest:
         * "2:a,b:c" gives id 2 and pieces "a" and "b:c". It throws IllegalArgumentException for a
         * missing colon, a non-integer id, or a format without a MIME entry.
         */
        public static FormatSpec parse(final String spec) {

            final String[] temp = spec.split(":", 2);

            // With no colon the split returns one element, so this catches input like "audio".
            if (temp.length != 2) {
                throw new IllegalArgumentException();
            }

            final MediaFormat mediaFormat = new MediaFormat();

            int audioTrackId;

            try {
                audioTrackId = Integer.parseInt(temp[0]);
            } catch (final NumberFormatException e) {
                // The NumberFormatException is wrapped so callers only need to catch
                // IllegalArgumentException.
                throw new IllegalArgumentException(e);
            }

            // Each comma-separated piece goes through MappingFunction(9) and then to a
            // DispatchConsumer holding mediaFormat; only the MIME check below looks at the
            // outcome.
            Stream.of(temp[1].split(",")).map(new MappingFunction(9)).forEach(new DispatchConsumer(10, mediaFormat));

            // The stream holds just KEY_MIME, so MIME is the only entry required after the pieces
            // are applied.
            if (!Stream.of(MediaFormat.KEY_MIME).allMatch((v) -> mediaFormat.containsKey(v))) {
                throw new IllegalArgumentException();
            }

            return new FormatSpec(audioTrackId, mediaFormat);
        }

        public FormatSpec(final int trackId,
                          final MediaFormat format) {

            this.trackId = trackId;
            this.format = format;
        }
    }


    public static final Map<Integer, Integer> externalOutputKeyMap = Map.of(
            R.string.preference_key_raop_server_requires_external_output,
            23
    );
    /**
     * Both kinds of session change refresh the same preferences through updateState.
     */
    public final class PlaybackCallback extends MediaControllerCompat.Callback {

        @Override
        public final void onExtrasChanged(final Bundle extras) {

            updateState();
        }

        @Override
        public final void onPlaybackStateChanged(final PlaybackStateCompat state) {

            updateState();
        }
    }

    /**
     * Looks up the Firebase installation id off the main thread and hands it to the handler as
     * result 0. When cancelled it returns null and posts nothing.
     */
    public static final class InstallationIdTask extends CancellableTask<Void, String> {

        public InstallationIdTask(final CancellationSignal cancellationSignal) {

            super(null, cancellationSignal);
        }

        @Override
        public final String doInBackground(final Void... params) {

            final String installationId;

            try {
                installationId = (String) Optional.of(com.google.firebase.installations.FirebaseInstallations.getInstance())
                        .map(new ValueExtractorFunction(29))
                        .map(new MappingFunction(8))
                        .orElse(null);

                // The check comes after the lookup, so a cancel made while it was running still
                // stops the result from being posted.
                if (null != cancellationSignal) {
                    cancellationSignal.throwIfCanceled();
                }

            } catch (final OperationCanceledException e) {
                return null;
            }

            // Result id 0 matches the setResultHandler(0, handler) call in onCreatePreferences.
            postResult(0, installationId);

            return installationId;
        }
    }


    /**
     * Registered with the host in onCreate and removed in onDestroy, so it may fire while no view
     * exists.
     */
    public final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {

        @Override
        public void onConnected() {

            // Cache

            if (null == mediaCallback) {
                // The callback is created once and reused across reconnections; onStop clears it
                // so the next connection builds a new one.
                mediaCallback = new PlaybackCallback();
            }

            // Register for playback updates

            final MediaControllerCompat controller = (MediaControllerCompat) Optional.ofNullable(mediaHost)
                    .map(new MappingFunction(7))
                    .orElse(null);

            // Without a host or controller only the state refresh below runs.
            if (null != controller) {
                controller.registerCallback(mediaCallback);
            }

            // Update state

            updateState();
        }
    };

    /**
     * Set in onAttach and cleared in onDetach; every use checks for null.
     */
    public SettingsPreferenceFragment.MediaHost mediaHost;
    /**
     * Non-null only from the first connection until onStop, which is what onStop tests before
     * purging.
     */
    public SettingsPreferenceFragment.PlaybackCallback mediaCallback;

    /**
     * Cancelled once in onDestroyView and never replaced.
     */
    public final CancellationSignal cancellationSignal = new CancellationSignal();
    /**
     * Receives messages for this fragment through MessageHandlerCallback, including result 0 of
     * InstallationIdTask; queued messages are dropped in onDestroyView.
     */
    public final Handler handler = new Handler(new MessageHandlerCallback(this, 0));

    // Helpers

    public static String describeMediaFormat(Resources resources, MediaFormat mediaFormat, boolean fullDescription) {

        // Check pre-conditions
        final String mimeType;
        // A non-string MIME value turns into IllegalArgumentException, and a missing one into the
        // null check below, so callers see one exception type.
        try {
            mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
        } catch (final ClassCastException e) {
            throw new IllegalArgumentException(e);
        }
        if (null == mimeType) {
            throw new IllegalArgumentException();
        }

        // Process according to mime type

        boolean isAudioMimetype = "audio/mp4a-latm".equals(mimeType);

        // Stays "unknown" for MIME types other than AAC and FLAC, and for AAC profiles other than
        // HE-PS and LC.
        @StringRes int mimeStringRes = R.string.text_media_format_codec_mimetype_unknown;

        // mimeQualifierRes is assigned and read only in the FLAC branch.
        @StringRes int mimeQualifierRes, mimeDescriptionRes = 0;
        String mimeQualifier = null;


        if (isAudioMimetype) {
            // If the profile key is absent or not an integer, the swallowed exception leaves LC as
            // the assumed profile.
            int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
            try {
                profile = mediaFormat.getInteger(MediaFormat.KEY_AAC_PROFILE);
            } catch (NullPointerException | ClassCastException e) {}

            switch(profile) {
            case MediaCodecInfo.CodecProfileLevel.AACObjectHE_PS:
                mimeStringRes = R.string.text_media_format_codec_aac_profile_he_ps;
                mimeDescriptionRes = R.string.text_media_format_description_aac_profile_he_ps;
                break;

            case MediaCodecInfo.CodecProfileLevel.AACObjectLC:
                mimeStringRes = R.string.text_media_format_codec_aac_profile_lc;
                mimeDescriptionRes = R.string.text_media_format_description_aac_profile_lc;
                break;

            default:
                // Other AAC profiles get neither a codec name nor a description.
                mimeDescriptionRes = 0;
                break;
            }

        } else if ("audio/flac".equals(mimeType)) {

            // -1 marks a missing or unreadable level and falls to the default case, which gives no
            // qualifier.
            int compressionLevel = -1;

            try {
                compressionLevel = mediaFormat.getInteger(MediaFormat.KEY_FLAC_COMPRESSION_LEVEL);
            } catch (final NullPointerException | ClassCastException e) {}

            switch (compressionLevel) {
            case 0:
                mimeQualifierRes = R.string.text_media_format_flac_compression_level_0;
                break;

            case 3:
                mimeQualifierRes = R.string.text_media_format_flac_compression_level_3;
                break;

            case 5:
                mimeQualifierRes = R.string.text_media_format_flac_compression_level_5;
                break;

            default:
                // Levels 1, 2, 4, 6, 7 and 8 get the generic string; anything outside 0..8 gets
                // none. For example, 7 yields the generic text formatted with 7, and 12 yields no
                // qualifier.
                mimeQualifierRes = (compressionLevel < 0 || compressionLevel > 8) ? 0 : R.string.text_media_format_flac_compression_level_undefined;
                break;
            }

            if (0 != mimeQualifierRes) {
                // Every qualifier string, including those for 0, 3 and 5, is formatted with the
                // level as its argument.
                mimeQualifier = resources.getString(mimeQualifierRes, compressionLevel);
            }

            mimeStringRes = R.string.text_media_format_codec_mimetype_audio_flac;
            mimeDescriptionRes = R.string.text_media_format_description_mimetype_audio_flac;

        }

        final CharSequence mimeFullTypeString = resources.getText(mimeStringRes);

        // Format bitrate (if present)

        int bitrate = 0;

        try {
            // A missing or non-integer bitrate leaves 0, which drops the bitrate from the
            // description.
            bitrate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE);
        } catch (ClassCastException | NullPointerException e) {
        }

        // Integer division turns bits per second into whole kbps: 705600 becomes 705. Any non-zero
        // rate under 1000 shows as 0 kbps.
        final String bitrateString = (bitrate != 0) ?
                resources.getString(R.string.text_media_format_bit_rate_kbps,
                        bitrate / 1000) : null;

        // Format description type

        final CharSequence mimeDescriptionString =
                (fullDescription && 0 != mimeDescriptionRes) ?
                        resources.getText(mimeDescriptionRes) : null;

        // The first line joins codec name, bitrate and qualifier with ", " (pieces filtered by
        // ValuePredicate(17)). A FLAC level-5 stream at 705600 bps gives the FLAC name, "705 kbps"
        // and the level-5 text. The description, when requested, follows after a newline, with
        // FilterPredicate(22) deciding which lines remain.
        return TextUtils.join("\n", Stream.of(TextUtils.join(", ",
                                                Stream.of(mimeFullTypeString, bitrateString, mimeQualifier)
                                                .filter(new ValuePredicate(17))
                                                .toArray()),
                                        mimeDescriptionString)
                .filter(new FilterPredicate(22))
                .toArray());
    }

    /**
     * Builds (value, label) pairs from the preset array, checked against the device's codec list;
     * the returned list cannot be modified by callers.
     */
    public static List<Pair<String, CharSequence>> getTranscoderPresetEntries(final Resources resources) {

        // 0 is MediaCodecList.REGULAR_CODECS.
        final MediaCodecList mediaCodecList = new MediaCodecList(0);

        return Collections.unmodifiableList((List<Pair<String, CharSequence>>) Stream.of(resources.getStringArray(R.array.preference_entry_values_raop_server_transcoder_preset))
                .map(new ValueMapper(mediaCodecList, 1, resources))
                .filter(new FilterPredicate(21))
                .collect(Collectors.toList()));
    }


    @Override
    public final void onAttach(final Context context) {

        super.onAttach(context);

        // The parent fragment is checked before the activity, and the first candidate
        // ClassPredicate accepts becomes the host; with neither, host-dependent steps are skipped.
        mediaHost = (SettingsPreferenceFragment.MediaHost) Stream.of(new Object[]{getParentFragment(), getActivity()})
            .filter(new ClassPredicate(SettingsPreferenceFragment.MediaHost.class, 9))
            .findFirst()
            .orElse(null);
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // onAttach has already run, so mediaHost is resolved here.
        if (null != mediaHost) {
            mediaHost.registerCallback(connectionCallback);
        }
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();

        if (null != mediaHost) {
            mediaHost.unregisterCallback(connectionCallback);
        }
    }

    @Override
    public final void onDestroyView() {

        // Pending messages are dropped and the task is cancelled before the view goes, so no
        // installation-id result arrives for a destroyed view; finally makes sure super runs even
        // if these steps throw.
        try {
            // Purge handler messages
            handler.removeCallbacksAndMessages(null);

            // Purge signals

            cancellationSignal.cancel();

            Optional.ofNullable(getListView())
                    .ifPresent(new ActionConsumer(11));

        } finally {

            super.onDestroyView();
        }
    }

    @Override
    public final void onDetach() {

        super.onDetach();

        // Cleared after super.onDetach, so later updateState calls fall back to their empty
        // defaults.
        mediaHost = null;
    }

    @Override
    public final void onResume() {

        // Refreshes on every resume because session callbacks may have stopped while the fragment
        // was not started.
        super.onResume();

        // Update

        updateState();
    }

    @Override
    public final void onStop() {

        try {
            // Purge

            if (null != mediaCallback) {

                Optional.ofNullable(mediaHost)
                        .map(new SwitchFunction(28))
                        .ifPresent(new SettingsActionConsumer(this, 0));

                mediaCallback = null;
            }

        } finally {

            super.onStop();
        }
    }

    @Override
    public final void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Optional.ofNullable(getListView())
                .ifPresent(new TaskConsumer(10));

        // Check whether to launch an initial screen.

        Optional.ofNullable(requireArguments().getString("INITIAL_PREFERENCE_KEY"))
                .ifPresent(new SettingsPreferenceConsumer(this, 0));
    }

    @Override
    public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {

        // Inflate the preference hierarchy

        final int preferencesResId = requireArguments().getInt("PREFERENCES_RESOURCE_ID");

        // The manager exists only after super.onCreate, which calls this method.
        final androidx.preference.PreferenceManager preferenceManager = getPreferenceManager();
        if (null == preferenceManager) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }

        // The whole resource is inflated even when rootKey selects a nested screen from it.
        final PreferenceScreen preferenceScreen = preferenceManager.inflateFromResource(requireContext(), preferencesResId, null);

        final Preference preference;

        if (null != rootKey) {
            final Preference rootPreference = preferenceScreen.findPreference(rootKey);
            // instanceof is false for null too, so a rootKey that is not found throws the same
            // error.
            if (!(rootPreference instanceof PreferenceScreen)) {
                throw new IllegalArgumentException(OptionalHelper.concat("Preference object with key ", rootKey, " is not a PreferenceScreen"));
            }
            preference = rootPreference;

        } else {
            preference = preferenceScreen;
        }

        final PreferenceScreen result = (PreferenceScreen) preference;

        final boolean isPreferenceScreenDefined;

        final androidx.preference.PreferenceManager prefMan = getPreferenceManager();

        PreferenceGroup oldScreen = prefMan.getPreferenceScreen();

        // Setting a different screen detaches the old one first; the same instance is left as it
        // is.
        if (result != oldScreen) {

            if (oldScreen != null) {
                oldScreen.onDetached();
            }

            isPreferenceScreenDefined = true;

        } else {

            isPreferenceScreenDefined = false;
        }

        if (isPreferenceScreenDefined && result != null) {

            setPreferenceScreen(result);
        }

        final Context context = requireContext();
        // Every top-level preference is handed to ViewBinder with the context; this needs the
        // screen set above.
        getAllPreferences().forEach(new ViewBinder(this, 2, context));

        final Resources res = getResources();

        // The preset preference is configured only if it is a ListPreference2.
        Optional.ofNullable(findPreference(PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_PRESET.keyName))
                .filter(new ClassPredicate(ListPreference2.class, 10))
                .map(new ClassCastFunction(ListPreference2.class, 8))
                .ifPresent(new SwitchConsumer(this, 4, res));

        Optional.ofNullable(findPreference(PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_MEDIA_MUXER_FILE_DESCRIPTOR_ENABLED.keyName))
                .ifPresent(new SettingsActionConsumer(this, 3));

        IntStream.of(R.string.preference_key_purchase)
                .mapToObj(new app.callbacks.IndexedMapper(2, this))
                .filter(new FilterPredicate(20))
                .forEach(new SettingsPreferenceConsumer(this, 2));

        // Runs over all top-level preferences after the purchase preference has been handled.
        getAllPreferences().forEach(new SettingsActionConsumer(this, 4));

        Optional.ofNullable(findPreferenceByResId(R.string.preference_key_reset_analytics_data))
                .ifPresent(new SettingsPreferenceConsumer(this, 3));

        Optional.ofNullable(findPreference(PreferenceStore.PreferenceKey.CRASHLYTICS.keyName))
                .ifPresent(new ActionConsumer(12));

        // The analytics opt-in reaches the collector at once, as the crash-report one does.
        Optional.<Preference>ofNullable(findPreference(PreferenceStore.PreferenceKey.ANALYTICS.keyName))
                .ifPresent(analytics -> analytics.setOnPreferenceChangeListener(new listeners.PreferenceClickListener(1)));

        // Set params.

        Stream.of(
                Pair.create(R.string.preference_key_developer, ConfigKey.DEVELOPER_HOME_URI),
                Pair.create(R.string.preference_key_privacy, ConfigKey.PRIVACY_URI)
        ).map(new BoundFunction(3, this))
        .filter(new ValuePredicate(21))
        .forEach(new SettingsActionConsumer(this, 1));

        // The purchase preference also gets handlers through SettingsPreferenceConsumer(this, 1),
        // a second pass after the one above.
        Optional.ofNullable(findPreferenceByResId(R.string.preference_key_purchase))
                .ifPresent(new SettingsPreferenceConsumer(this, 1));

        // Read installation id when the Play Store preference exists

        if (Optional.ofNullable(findPreference(getString(R.string.preference_key_play_store))).isPresent()) {
            // The task shares this fragment's cancellationSignal, so onDestroyView stops it; its
            // result comes back as message 0 on handler.
            final InstallationIdTask asyncTask = new InstallationIdTask(cancellationSignal);
            asyncTask.setResultHandler(0, handler);
            asyncTask.execute();
        }

        Optional.ofNullable(findPreferenceByResId(R.string.preference_key_about))
                .ifPresent(new SettingsActionConsumer(this, 2));
    }

    /**
     * Gives null when the fragment has no context or no preference matches; otherwise the resource
     * id becomes a key string, which is then looked up.
     */
    public final Preference findPreferenceByResId(@StringRes final int keyResId) {

        return (Preference) Optional.ofNullable(getContext())
                .map(new ResourceLookupFunction(keyResId, 0))
                .map(new PreferenceFunction(this, 0))
                .orElse(null);
    }

    /**
     * The preference whose key is the string resource keyResId.
     */
    public final Preference optionAt(@StringRes final int keyResId) {

        return findPreferenceByResId(keyResId);
    }

    /**
     * Walks the screen's direct children from 0 to count-1 and flattens each through
     * MappingFunction(1). A preference screen must already be set, or getPreferenceCount is called
     * on null.
     */
    public final Stream<Preference> getAllPreferences() {

        final PreferenceGroup preferenceGroup = getPreferenceScreen();

        return IntStream.range(0, preferenceGroup.getPreferenceCount())
                .mapToObj(new IndexedMapper(preferenceGroup, 0))
                .flatMap(new MappingFunction(1));
    }

    /**
     * Any dialog already shown under the same tag is removed in the same transaction, so showing
     * again replaces it. Back-stack entry means back dismisses the dialog.
     */
    public final void showDialogInSettings() {

        final FragmentManager fragmentManager = getChildFragmentManager();
        final androidx.fragment.app.DialogFragment dialogHost = new PurchaseDialogFragment();
        final androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();

        final String dialogTag = "DIALOG_IN_SETTINGS";

        final Fragment previousFragment = fragmentManager.findFragmentByTag(dialogTag);
        if (null != previousFragment) {
            ft.remove(previousFragment);
        }

        ft.addToBackStack(null);

        ft.setReorderingAllowed(true);

        dialogHost.show(ft, dialogTag);
    }

    public final void updateState() {

        // Each step turns an absent host, controller or playback state into an empty result
        // instead of failing.
        final MediaControllerCompat controller = (MediaControllerCompat) Optional.ofNullable(mediaHost)
                .map(new ValueExtractorFunction(23))
                .orElse(null);

        final PlaybackStateCompat playbackState = (PlaybackStateCompat) Optional.ofNullable(controller)
                .map(new SwitchFunction(24))
                .orElse(null);

        // Without a playback state this is false, so the preset preference is handled as if
        // external transcoding were unavailable.
        final boolean canTranscodeExternal = (boolean) Optional.ofNullable(playbackState)
                .map(new ValueExtractorFunction(24))
                .map(new SwitchFunction(25))
                .orElse(Boolean.FALSE);

        Optional.ofNullable(findPreference(PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_PRESET.keyName))
                .ifPresent(new ViewConsumer(3, canTranscodeExternal));

        // Can stay empty when there is no host; VisibilityConsumer gets the Optional itself and
        // decides what an empty one means.
        final Optional<Boolean> optionalBool = Optional.ofNullable(mediaHost)
                .map(new SwitchFunction(26))
                .map(new ValueExtractorFunction(25))
                .flatMap(new SwitchFunction(27));

        // Update purchase preference
        Optional.ofNullable(findPreferenceByResId(R.string.preference_key_purchase))
                .ifPresent(new VisibilityConsumer(optionalBool, 1));
    }
}
