/*
 * Tests the metadata dialog and the now-playing art's context menu. A playing session gets a
 * richer set of tags, and the dialog's rows are checked for the formatted values. PNG art is then
 * sent, and the share and save menu items are driven through the chooser and create-document
 * intents. The saved file is read back to compare its bytes with what the sender sent.
 */
package com.dalrato.norviren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalrato.norviren.R;

import java.util.Base64;

import metadata.MetadataDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The metadata dialog shows the session's metadata; the art's context menu shares and saves the art. */
@RunWith(RobolectricTestRunner.class)
public class MetadataDialogTest extends ScreenSession {
    /**
     * The art bytes the sender sends as image/png. The saved file must match them exactly.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Test
    public void metadataDialogShowsEntriesAndArtIsSharedAndSaved() throws Exception {
        play();
        // Besides the text tags, this sends a year of 1959, track 3, a length of 337000 ms, an
        // added-date number and a rating byte of 80. Each must come out formatted in the rows
        // below.
        assertEquals(200, sender.metadata("minm", "Blue in Green", "asar", "Miles Davis", "asal", "Kind of Blue",
                "asyr", (short) 1959, "astn", (short) 3, "astm", 337000, "asda", 1718020800, "asur", (byte) 80));
        MainFragment fragment = (MainFragment) app.activity.get().getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        // The metadata button is enabled only once the session's metadata has arrived.
        await(() -> app.view(R.id.metadata).isEnabled());

        // without art the dialog takes its text colours from the theme
        app.view(R.id.metadata).performClick();
        java.util.function.Supplier<MetadataDialogFragment> dialog = () -> fragment.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MetadataDialogFragment).map(f -> (MetadataDialogFragment) f).findFirst().orElse(null);
        // The dialog is looked up again on each poll, because it is created after the click and
        // its view is inflated later.
        await(() -> dialog.get() != null && dialog.get().getView() != null
                && "Blue in Green".equals(value(dialog.get().getView(), R.id.metadata_entry_general_title)),
                () -> String.valueOf(fragment.getChildFragmentManager().getFragments()));
        View root = dialog.get().getView();
        assertEquals("Miles Davis", value(root, R.id.metadata_entry_general_artist));
        assertEquals("Kind of Blue", value(root, R.id.metadata_entry_general_album));
        assertEquals("1959", value(root, R.id.metadata_entry_general_year));
        assertEquals("3", value(root, R.id.metadata_entry_general_track_number));
        // 337000 ms is 337 s, that is 5 × 60 + 37, shown as 05:37.
        assertEquals("05:37", value(root, R.id.metadata_entry_file_duration));
        assertEquals("June 10, 2024", value(root, R.id.metadata_entry_file_date_added));
        // A rating of 80 out of 100 is shown as 4 of 5 stars.
        assertEquals("4 of 5 stars", value(root, R.id.metadata_entry_general_rating));
        assertEquals(View.VISIBLE, root.findViewById(R.id.metadata_entry_general_title).getVisibility());
        // No composer was sent, so its row is hidden while the title row stays visible.
        assertEquals(View.GONE, root.findViewById(R.id.metadata_entry_general_composer).getVisibility());
        dialog.get().dismiss();
        assertEquals(200, sender.request("SET_PARAMETER", "image/png", PNG));
        // Sending the image makes the main fragment publish a URI for the art, which the context
        // menu items need.
        await(() -> fragment.getArtUri() != null, () -> "art " + fragment.getArtUri());

        fragment.onContextItemSelected(new RoboMenuItem(R.id.share));
        Intent[] chooser = new Intent[1];
        // A one-element array lets the lambda keep the intent it found, since lambdas can only
        // capture effectively final locals.
        await(() -> (chooser[0] = shadowOf(app.activity.get()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The share intent is wrapped in the chooser. Its stream must be a content URI from the
        // app's file provider rather than a file path.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertNotNull(stream);
        assertEquals("content", stream.getScheme());
        assertEquals("com.dalrato.norviren.fileprovider", stream.getAuthority());

        // save: the create-document picker is answered with a file the test reads back
        fragment.onContextItemSelected(new RoboMenuItem(R.id.save));
        org.robolectric.shadows.ShadowActivity.IntentForResult[] picker = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        await(() -> (picker[0] = shadowOf(app.activity.get()).getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker[0].intent.getAction());
        java.io.File file = new java.io.File(app.activity.get().getCacheDir(), "saved.png");
        // Answers the picker as if the user had chosen a file in the cache directory, so the app
        // writes the art there.
        shadowOf(app.activity.get()).receiveResult(picker[0].intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The wait continues until the file exists and holds exactly the PNG bytes, since the
        // write may finish after the result is delivered.
        await(() -> file.length() > 0 && java.util.Arrays.equals(PNG, read(file)), () -> "file " + file.length());
    }

    static byte[] read(java.io.File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            // A read failure gives an empty array, which fails the comparison, so the surrounding
            // await keeps polling instead of throwing.
            return new byte[0];
        }
    }

    static String value(View root, int entry) {
        View row = root.findViewById(entry);
        // Each metadata row holds its text in a child with id value. A missing row yields null
        // rather than an exception.
        return row == null ? null : String.valueOf(((TextView) row.findViewById(R.id.value)).getText());
    }
}
