/*
 * Stores image bytes in a cache directory under a name derived from their MD5 digest, as a
 * cancellable task. The constructor fixes the directory, the "art-" prefix and the MIME type;
 * doInBackground hashes the first byte array in params, builds the file name, hands existing
 * prefixed files to a consumer, then writes the bytes. Identical bytes map to the same name, so
 * writing them a second time is skipped.
 */
package app.media;

import android.os.CancellationSignal;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.callbacks.TaskConsumer;
import app.callbacks2.ArrayFactory;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import metadata.FilterPredicate;

import tasks.CancellableTask;

public final class ArtCacheWriter extends CancellableTask {
    public final File cacheDir;

    public final String filePrefix;

    public final String mimeType;

    /**
     * Types absent from this map, or a null MIME type, give a null extension; lookup uses the
     * lower-cased type.
     */
    public static final Map<String, String> MIME_EXTENSIONS = Map.of("image/jpeg", "jpg", "image/png", "png", "image/gif", "gif", "image/heic", "heic");

    public ArtCacheWriter(final CancellationSignal signal, final File storageDirectory, final String mimeType) {
        super(null, signal);
        cacheDir = storageDirectory;
        filePrefix = "art-";
        this.mimeType = mimeType;
    }

    @Override
    public final Object doInBackground(final Object[] params) {
        // Only the first array is used; a null first element throws NullPointerException instead
        // of writing an empty file.
        final var data = Objects.requireNonNull(((byte[][]) params)[0]);

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }

        // Signum 1 keeps the digest positive, and toString(16) drops leading zeros, so a digest
        // starting 0x0a gives a hex part starting "a" that is shorter than 32 characters.
        final var hashCode = new BigInteger(1, messageDigest.digest(data));
        final var hexDigest = hashCode.toString(16);
        final var fileExtension = mimeType == null ? null : MIME_EXTENSIONS.get(mimeType.toLowerCase());
        // Joins prefix plus hex and the extension with a dot after filtering, e.g. "art-" plus the
        // digest and "png" give art-<hex>.png.
        final var cacheFileName = TextUtils.join(".", Stream.of((filePrefix == null ? "" : filePrefix) + hexDigest, fileExtension)
                .filter(new FilterPredicate(10)).toArray(new ArrayFactory(9)));

        final var cacheDirectory = cacheDir;
        final var cacheFile = new File(cacheDirectory, cacheFileName);

        // Does nothing when a file for this digest already exists, when the signal is cancelled,
        // or when the directory can neither be found nor created.
        if (!cacheFile.exists() && !cancellationSignal.isCanceled() &&
                (cacheDirectory.exists() || cacheDirectory.mkdirs())) {
            // Handle the existing files that share the prefix.
            final var artCacheFiles = cacheDirectory.listFiles(filePrefix == null ? null : new PrefixFilter(filePrefix));
            // listFiles returns null on an I/O error or when the path is not a directory.
            if (artCacheFiles != null) {
                Stream.of(artCacheFiles).forEach(new TaskConsumer(24));
            }

            // try-with-resources closes the stream before the catch block runs, so the delete acts
            // on a closed file.
            try (final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(cacheFile))) {
                outputStream.write(data);
            } catch (IOException ex) {
                // Write failures are reported and the partial file is removed; the task still returns null.
                cacheFile.delete();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        return null;
    }

    /**
     * Filter files by prefix.
     */
    public static final class PrefixFilter implements FilenameFilter {
        public final String prefix;

        public PrefixFilter(final String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(final File dir, final String name) {
            // A null name is rejected, and the prefix match is case-sensitive.
            return name != null && name.startsWith(prefix);
        }
    }
}
