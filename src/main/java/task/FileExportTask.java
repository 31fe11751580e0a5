/*
 * Abstract background task that concatenates several content URIs into one destination document
 * through the ContentResolver, checking the shared cancellation signal between sources;
 * destination must be set before export is called.
 */
package task;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files, one after the other, into the destination document.
 */
public abstract class FileExportTask extends CancellableTask<File> {

    public static final int SUCCESS = 0;

    public Uri destination;

    public FileExportTask(final Context context, final CancellationSignal cancellationSignal) {
        super(context, cancellationSignal);
    }

    /**
     * Writes the sources, in order, into {@link #destination} (truncating it first).
     */
    public final long export(final Uri[] sources) throws IOException {
        final ContentResolver resolver = context.getContentResolver();
        long total = 0;
        // Mode "wt" opens for writing and truncates, so an earlier, longer file leaves no tail
        // behind the new bytes.
        try (OutputStream out = resolver.openOutputStream(destination, "wt")) {
            if (out == null) {
                throw new IOException("Cannot open " + destination);
            }
            final byte[] buffer = new byte[8192];
            for (final Uri source : sources) {
                // Cancellation is checked only between sources, so a source already being copied
                // is finished first; throwIfCanceled raises OperationCanceledException out of
                // export.
                if (cancellationSignal != null) {
                    cancellationSignal.throwIfCanceled();
                }
                try (InputStream in = resolver.openInputStream(source)) {
                    if (in == null) {
                        throw new IOException("Cannot open " + source);
                    }
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        // The total counts bytes written across all sources; for example, sources
                        // of 10 and 5 bytes return 15.
                        total += n;
                    }
                }
            }
        }
        return total;
    }
}
