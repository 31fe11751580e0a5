package app.media;

import android.net.Uri;
import android.text.style.URLSpan;
import android.util.Pair;

import java.util.function.Function;

/**
 * Maps a text span by kind. Kind 3 pairs a URLSpan with the Uri parsed from its URL, so the span
 * can be swapped for a clickable one that opens that Uri (ActionConsumer2 kind 17).
 */
public final class SpanMapper implements Function {
    public final int kind;

    public SpanMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            default:
                URLSpan span = (URLSpan) obj;
                return Pair.create(span, Uri.parse(span.getURL()));
        }
    }
}
