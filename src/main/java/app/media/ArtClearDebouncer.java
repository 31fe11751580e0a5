package app.media;

import java.util.Map;

/**
 * Read only for its class initialisation by ValueMappers(24); holds no entries.
 */
public final class ArtClearDebouncer {
    public static final Map ENTRIES = Map.of();

    private ArtClearDebouncer() {
    }
}
