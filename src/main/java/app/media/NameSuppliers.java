package app.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dalrato.norviren.R;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.Optional;

import java.util.function.Supplier;

/**
 * Kind 0 returns the app label from ApplicationInfo as a String. Any other kind returns the
 * app_name resource as a CharSequence, which keeps any styling.
 */
public final class NameSuppliers implements Supplier {
    public final int kind;
    public final Context context;

    public NameSuppliers(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        int kind = this.kind;
        Context context = this.context;
        switch (kind) {
            case 0:
                String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                int labelRes = applicationInfo.labelRes;
                // A labelRes of 0 means there is no label resource. The code then falls back to
                // nonLocalizedLabel, and to "?" when that is null or rejected by
                // ValuePredicates(13).
                return labelRes != 0 ? context.getString(labelRes) : (String) Optional.ofNullable(applicationInfo.nonLocalizedLabel).filter(new ValuePredicates(13)).map(new ValueMappers(4)).orElse("?");
            default:
                return context.getText(R.string.app_name);
        }
    }
}
