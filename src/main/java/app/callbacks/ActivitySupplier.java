/*
 * Supplies one of two values tied to the captured activity, chosen by kind.
 */
package app.callbacks;

import android.widget.TextView;

import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.Optional;

import java.util.function.Supplier;

public final class ActivitySupplier implements Supplier {
    public final int kind;
    public final MainActivity activity;

    public ActivitySupplier(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0:
                // Kind 0 yields the server name derived from the activity.
                return RaopMediaBrowserService.getServerName(activity);
            default:
                // Any other kind looks up a TextView through the toolbar, stores it in
                // activity.watermarkView and returns it. A null toolbar or an empty mapping stores
                // null there, replacing any earlier view.
                return (activity.watermarkView = (TextView) Optional.ofNullable(activity.toolbar)
                        .map(new SwitchFunction2(18)).orElse(null));
        }
    }
}
