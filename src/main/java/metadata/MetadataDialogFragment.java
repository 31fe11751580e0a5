/*
 * Shows a track's metadata in a bottom sheet, split into a general group and a file group; each
 * entry view id maps through GENERAL_KEYS or FILE_KEYS to a label resource and a metadata key.
 * onAttach finds the listener, and onViewCreated binds the toolbar and the save and share buttons,
 * then fills both groups. Between onStart and onStop a local receiver calls refreshMetadata on
 * each color scheme change. refreshMetadata tints the sheet and passes the derived colors to a
 * DatabaseQueryFunction hooked to the root layout. View fields are cleared in onDestroyView and
 * the listener in onDetach.
 */
package metadata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dalrato.norviren.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import app.audioeffects.SwitchFunction;
import app.audioeffects.ValueMapper;
import app.broadcast.LocalBroadcastRegistry;
import app.callbacks.ClassCastFunction;
import app.callbacks.ClassPredicate;
import app.callbacks.SettingsProvider;
import app.callbacks2.MetadataGroupIntConsumer;
import app.ui.tint.MaterialButtonTints;
import app.media.Keys;
import layout.LayoutChangeWatcher;
import purchase.dialog.ActionClickListener;
import com.google.android.material.color.utilities.Scheme;
import androidx.core.view.ViewCompat;

import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import java.text.NumberFormat;
import java.util.Map;

import static java.util.Map.entry;

public final class MetadataDialogFragment extends BottomSheetDialogFragment {
    /**
     * Null when neither the parent fragment nor the activity implements MetadataListener, and
     * reset to null in onDetach, so any use must check for null.
     */
    public MetadataListener listener;

    /**
     * Built once in the constructor, so it formats whole numbers in the default locale that
     * applied when the fragment was created.
     */
    public final NumberFormat numberFormat;
    public MaterialToolbar toolbar;
    public MaterialButton saveButton;
    public MaterialButton shareButton;
    /**
     * Tints captured from saveButton at the end of onViewCreated; it is replaced each time the
     * view is rebuilt.
     */
    public MaterialButtonTints.ButtonTintState artworkTarget;

    /**
     * Immutable map from format name to string resource; lookups go through equals, so a key given
     * as a String matches, but a StringBuilder holding the same text does not.
     */
    public static final Map<CharSequence, Integer> FORMAT_NAMES = Map.of(
            "mp3", R.string.display_format_metadata_key_format_mp3,
            "m4a", 0);

    /**
     * Keyed by entry view id; Map.ofEntries throws at class initialisation if two entries share an
     * id, so each new row needs its own view id.
     */
    public static final Map<Integer, MetadataKeyInfo> GENERAL_KEYS = Map.ofEntries(
            entry(R.id.metadata_entry_general_art,
                    new MetadataKeyInfo(R.string.name_metadata_key_art, MediaMetadataCompat.METADATA_KEY_ART)),
            entry(R.id.metadata_entry_general_title,
                    new MetadataKeyInfo(R.string.name_metadata_key_title, MediaMetadataCompat.METADATA_KEY_TITLE)),
            entry(R.id.metadata_entry_general_artist,
                    new MetadataKeyInfo(R.string.name_metadata_key_artist, MediaMetadataCompat.METADATA_KEY_ARTIST)),
            entry(R.id.metadata_entry_general_album,
                    new MetadataKeyInfo(R.string.name_metadata_key_album, MediaMetadataCompat.METADATA_KEY_ALBUM)),
            entry(R.id.metadata_entry_general_album_artist,
                    new MetadataKeyInfo(R.string.name_metadata_key_album_artist, MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST)),
            entry(R.id.metadata_entry_general_composer,
                    new MetadataKeyInfo(R.string.name_metadata_key_composer, MediaMetadataCompat.METADATA_KEY_COMPOSER)),
            entry(R.id.metadata_entry_general_genre,
                    new MetadataKeyInfo(R.string.name_metadata_key_genre, MediaMetadataCompat.METADATA_KEY_GENRE)),
            entry(R.id.metadata_entry_general_year,
                    new MetadataKeyInfo(R.string.name_metadata_key_year, MediaMetadataCompat.METADATA_KEY_YEAR)),
            entry(R.id.metadata_entry_general_track_number,
                    new MetadataKeyInfo(R.string.name_metadata_key_track_number, MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)),
            entry(R.id.metadata_entry_general_disc_number,
                    new MetadataKeyInfo(R.string.name_metadata_key_disc_number, MediaMetadataCompat.METADATA_KEY_DISC_NUMBER)),
            entry(R.id.metadata_entry_general_compilation,
                    new MetadataKeyInfo(R.string.name_metadata_key_compilation, MediaMetadataCompat.METADATA_KEY_COMPILATION)),
            entry(R.id.metadata_entry_general_rating,
                    new MetadataKeyInfo(R.string.name_metadata_key_rating, MediaMetadataCompat.METADATA_KEY_USER_RATING)),
            entry(R.id.metadata_entry_beats_per_minute,
                    new MetadataKeyInfo(R.string.name_metadata_key_beats_per_minute, Keys.METADATA_BEATS_PER_MINUTE_KEY)),
            entry(R.id.metadata_entry_play_count,
                    new MetadataKeyInfo(R.string.name_metadata_key_play_count, Keys.METADATA_PLAY_COUNT_KEY)),
            entry(R.id.metadata_entry_general_display_description,
                    new MetadataKeyInfo(R.string.name_metadata_key_display_description,
                            MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION))
    );

    /**
     * File-level properties, built under the same unique-id rule as GENERAL_KEYS; most of their
     * keys come from Keys, not MediaMetadataCompat.
     */
    public static final Map<Integer, MetadataKeyInfo> FILE_KEYS = Map.ofEntries(
            entry(R.id.metadata_entry_file_description,
                    new MetadataKeyInfo(R.string.name_metadata_key_description, Keys.METADATA_DESCRIPTION_KEY)),
            entry(R.id.metadata_entry_file_duration,
                    new MetadataKeyInfo(R.string.name_metadata_key_duration, MediaMetadataCompat.METADATA_KEY_DURATION)),
            entry(R.id.metadata_entry_file_size,
                    new MetadataKeyInfo(R.string.name_metadata_key_size, Keys.METADATA_SIZE_KEY)),
            entry(R.id.metadata_entry_file_bit_rate,
                    new MetadataKeyInfo(R.string.name_metadata_key_bit_rate, Keys.METADATA_BIT_RATE_KEY)),
            entry(R.id.metadata_entry_file_sample_rate,
                    new MetadataKeyInfo(R.string.name_metadata_key_sample_rate, Keys.METADATA_SAMPLE_RATE_KEY)),
            entry(R.id.metadata_entry_file_format,
                    new MetadataKeyInfo(R.string.name_metadata_key_format, Keys.METADATA_FORMAT_KEY)),
            entry(R.id.metadata_entry_file_date_modified,
                    new MetadataKeyInfo(R.string.name_metadata_key_date_modified, Keys.METADATA_DATE_MODIFIED_KEY)),
            entry(R.id.metadata_entry_file_date_added,
                    new MetadataKeyInfo(R.string.name_metadata_key_date_added, Keys.METADATA_DATE_ADDED_KEY))
    );

    /**
     * Registered only while the fragment is started; the action check ignores any other intent
     * that reaches it.
     */
    public final BroadcastReceiver metadataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (Keys.INTENT_COLOR_SCHEME_CHANGED.equals(action)) {
                refreshMetadata();
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the system can recreate them, so the
     * number format is set up here rather than passed in.
     */
    public MetadataDialogFragment() {
        numberFormat = NumberFormat.getIntegerInstance();
    }

    @Override
    public void onAttach(@NonNull Context c) {
        super.onAttach(c);
        // The listener is the parent fragment or the host, whichever implements it first.
        listener = (MetadataListener) Stream.of(new Object[]{getParentFragment(), getActivity()})
                .filter(new ClassPredicate(MetadataListener.class, 19))
                .findFirst().map(new ClassCastFunction(MetadataListener.class, 17)).orElse(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the dialog machinery adds the returned view to its own
        // container.
        return inflater.inflate(R.layout.fragment_dialog_metadata, container, false);
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, so the click listeners and view references are
        // dropped here to keep the old view tree from being held.
        super.onDestroyView();

        if (null != toolbar) {
            toolbar.setNavigationOnClickListener(null);
            toolbar = null;
        }

        if (null != saveButton) {
            saveButton.setOnClickListener(null);
            saveButton = null;
        }

        if (null != shareButton) {
            shareButton.setOnClickListener(null);
            shareButton = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment keeps no reference to its former parent or activity.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered before the explicit refresh, so a scheme change made while
        // the fragment was stopped is still applied once here.
        LocalBroadcastRegistry.getInstance(requireContext()).registerReceiver(metadataReceiver,
                new IntentFilter(Keys.INTENT_COLOR_SCHEME_CHANGED));
        refreshMetadata();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; the context is still available here because the
        // fragment stays attached through onStop.
        LocalBroadcastRegistry.getInstance(requireContext()).unregisterReceiver(metadataReceiver);
    }

    @Override
    public void onViewCreated(@NonNull final View v, Bundle savedInstanceState) {
        // requireViewById throws IllegalArgumentException when an id is missing, so a layout
        // without these views fails here and not later.
        toolbar = (MaterialToolbar) ViewCompat.requireViewById(v, R.id.toolbar);
        final View generalEntry = ViewCompat.requireViewById(v, R.id.metadata_entry_general_art);
        // Save and share are looked up inside the art entry, not the whole root, so they must stay
        // children of that entry in the layout.
        saveButton = (MaterialButton) ViewCompat.requireViewById(generalEntry, R.id.save);
        shareButton = (MaterialButton) ViewCompat.requireViewById(generalEntry, R.id.share);
        // The consumer is called once for each of the two group ids, with this fragment.
        IntStream.of(R.id.metadata_group_general, R.id.metadata_group_file)
                .forEach(new MetadataGroupIntConsumer(2, this));
        toolbar.setNavigationOnClickListener(new ViewClickListener(this, 0));
        saveButton.setOnClickListener(new ActionClickListener(2, this));
        shareButton.setOnClickListener(new ViewClickListener(this, 1));
        // Taken after the listeners are set, from the button as it was inflated.
        artworkTarget = MaterialButtonTints.captureTints(saveButton);
    }

    public void refreshMetadata() {
        // Empty when there is no view yet, or none any more, so calls from onStart or the receiver
        // at those times return without work.
        final ViewGroup root = (ViewGroup) Optional.ofNullable(getView()).filter(new ClassPredicate(ViewGroup.class, 17))
                .map(new ClassCastFunction(ViewGroup.class, 15)).orElse(null);

        if (null == root) {
            return;
        }

        // Null when there is no activity or it is not a SettingsProvider; every Optional derived
        // below is then empty and tintList is null.
        final Scheme colorScheme = (Scheme) Optional.ofNullable(getActivity())
                .filter(new ClassPredicate(SettingsProvider.class, 18))
                .map(new ClassCastFunction(SettingsProvider.class, 16))
                .map(new SwitchFunction(16)).orElse(null);

        final ColorStateList tintList = (ColorStateList) Optional.ofNullable(colorScheme)
                .map(new ValueMapper(3))
                .map(new SwitchFunction(17)).orElse(null);

        // Tint the bottom sheet container that hosts this dialog's content.
        for (View v = getView(); null != v; v = (View) v.getParent()) {
            // Walks up from this fragment's view and stops at the first ancestor with the bottom
            // sheet id; if none matches, nothing is tinted.
            if (R.id.design_bottom_sheet == v.getId()) {
                // A null tintList clears any earlier background tint, so with no scheme the sheet
                // falls back to its default look.
                v.setBackgroundTintList(tintList);
                break;
            }
        }

        // Left as an Optional, so DatabaseQueryFunction gets an empty value, not null, when there
        // is no scheme.
        final Optional toolbarColor = Optional.ofNullable(colorScheme)
                .map(new ValueMapper(4))
                .map(new SwitchFunction(18));

        final Optional buttonTopTints = Optional.ofNullable(colorScheme)
                .map(new ValueMapper(5))
                .map(new ValueMapper(2));

        // The color results and the raw scheme go together to the function attached to the root
        // through LayoutChangeWatcher.
        LayoutChangeWatcher.attach(root, new DatabaseQueryFunction(this, toolbarColor, buttonTopTints, colorScheme));
    }

    /**
     * Toolbar navigation: closes the dialog.
     */
    public void handleClick() {
        // dismiss closes the bottom sheet and removes this fragment.
        dismiss();
    }

    /**
     * Immutable pair of a label string resource and the metadata key for one entry row.
     */
    public static final class MetadataKeyInfo {
        public final int labelResId;
        public final String key;

        public MetadataKeyInfo(final int labelResId, final String key) {
            this.labelResId = labelResId;
            this.key = key;
        }
    }

    /**
     * Implemented by the parent fragment or the host activity; onAttach takes whichever of the two
     * is found first.
     */
    public interface MetadataListener {
        boolean matchesMetadata(MediaMetadataCompat metadata);

        void reload();
    }
}
