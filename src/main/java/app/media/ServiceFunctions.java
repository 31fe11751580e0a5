/*
 * Turns a triplet of action name, title string resource id and icon resource id into a map entry
 * from the action name to a built PlaybackStateCompat.CustomAction. Any other kind instead tests
 * whether a RaopServer is far enough into its connection and is either detecting silence or paired
 * with an active server on the service. The kind fixed at construction picks the branch in apply.
 * andThen and compose behave the same for every kind.
 */
package app.media;

import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;

import org.javatuples.Triplet;

import java.util.AbstractMap;
import java.util.function.Function;

/** Service-bound functions: custom action entries (kind 0) and server activity checks. */
public final class ServiceFunctions implements Function {
    /**
     * 0 builds custom action entries; any other value runs the server check.
     */
    public final int kind;
    /**
     * Used to resolve the title resource and to read activeServer; the same instance serves every
     * call.
     */
    public final RaopMediaBrowserService service;

    public ServiceFunctions(RaopMediaBrowserService raopMediaBrowserService, int i) {
        this.kind = i;
        this.service = raopMediaBrowserService;
    }

    @Override // java.util.function.Function
    public final Function andThen(Function function) {
        // Every kind uses the interface default, so chaining behaves the same whatever the kind.
        switch (this.kind) {
            case 0:
                return Function.super.andThen(function);
            default:
                return Function.super.andThen(function);
        }
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        RaopMediaBrowserService raopMediaBrowserService = this.service;
        switch (this.kind) {
            case 0:
                // Elements are read in order as action name, title resource id and icon resource
                // id; a wrong element type throws ClassCastException.
                Triplet actionSpec = (Triplet) obj;
                String actionName = (String) actionSpec.getValue0();
                // The id is resolved against the service, so an unknown id throws
                // Resources.NotFoundException before the checks below run.
                CharSequence text = raopMediaBrowserService.getText(((Integer) actionSpec.getValue1()).intValue());
                int iconResId = ((Integer) actionSpec.getValue2()).intValue();
                AbstractMap.SimpleImmutableEntry entry = null;
                try {
                    // These checks match the builder's own preconditions; a failure is caught
                    // below and turns into a null result, so the method may return null.
                    if (TextUtils.isEmpty(actionName)) {
                        throw new IllegalArgumentException("You must specify an action to build a CustomAction");
                    }
                    if (TextUtils.isEmpty(text)) {
                        throw new IllegalArgumentException("You must specify a name to build a CustomAction");
                    }
                    if (iconResId == 0) {
                        throw new IllegalArgumentException("You must specify an icon resource id to build a CustomAction");
                    }
                    entry = new AbstractMap.SimpleImmutableEntry(actionName, new PlaybackStateCompat.CustomAction.Builder(actionName, text, iconResId).build());
                    return entry;
                } catch (IllegalArgumentException unused) {
                    return entry;
                }
            default:
                RaopServer raopServer = (RaopServer) obj;
                // True only when the state ordinal is at least 4 and the server is
                // silence-detecting or the service holds a non-null activeServer; for example,
                // ordinal 3 gives false whatever the other two are.
                return Boolean.valueOf(raopServer.connectionState.ordinal() >= 4 && (raopServer.isSilenceDetecting() || raopMediaBrowserService.activeServer != null));
        }
    }

    @Override // java.util.function.Function
    public final Function compose(Function function) {
        // Every kind uses the default compose.
        switch (this.kind) {
            case 0:
                return Function.super.compose(function);
            default:
                return Function.super.compose(function);
        }
    }
}
