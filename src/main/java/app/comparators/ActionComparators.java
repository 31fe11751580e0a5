/*
 * Sorts actions by their position in the service's list.
 */
package app.comparators;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.Comparator;

/**
 * Orders transport actions as RaopMediaBrowserService.TRANSPORT_ACTIONS lists them.
 */
public final class ActionComparators implements Comparator<Object> {
    public final int kind;

    public ActionComparators(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        // An action missing from the list gets index -1, so it sorts before every listed one, and
        // two missing actions compare equal.
        return Integer.compare(RaopMediaBrowserService.TRANSPORT_ACTIONS.indexOf(first),
                RaopMediaBrowserService.TRANSPORT_ACTIONS.indexOf(second));
    }
}
