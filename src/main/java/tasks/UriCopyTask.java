package tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the content of the first URI into the second and yields the number of bytes copied,
 * or -1 when either side cannot be opened or the copy fails.
 */
public class UriCopyTask extends CancellableTask<Uri, Long> {

    public UriCopyTask(final Context context, final CancellationSignal cancellationSignal) {
        super(context, cancellationSignal);
    }

    @Override
    public Long doInBackground(final Uri... params) {
        final ContentResolver resolver = context.getContentResolver();
        long total = 0;
        try (InputStream in = resolver.openInputStream(params[0]);
             OutputStream out = resolver.openOutputStream(params[1], "wt")) {
            if (in == null || out == null) {
                return -1L;
            }
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                    return -1L;
                }
                out.write(buffer, 0, n);
                total += n;
            }
        } catch (final IOException | SecurityException e) {
            return -1L;
        }
        return total;
    }
}
