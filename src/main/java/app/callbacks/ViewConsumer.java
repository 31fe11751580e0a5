/*
 * Applies a fixed boolean to a view, preference or drawable, with the kind deciding how. The
 * default kind enables a button when the flag is true, and kind 4 does the reverse. Kind 3 enables
 * a preference only when the flag is false, and kind 2 sets an image view's activated state. Kind
 * 1 picks a drawable's tint mode from the flag, and kind 0 shows or clears a switch's check thumb
 * icon.
 */
package app.callbacks;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;

import androidx.preference.Preference;

import com.dalrato.norviren.R;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.Objects;

import java.util.function.Consumer;

public final class ViewConsumer implements Consumer {
    public final boolean flag;
    public final int kind;

    public ViewConsumer(final int kind, final boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void accept(final Object o) {
        switch (this.kind) {
            default: {
                ((Button) o).setEnabled(this.flag);
                break;
            }
            case 4: {
                ((Button) o).setEnabled(!this.flag);
                break;
            }
            case 3: {
                final Preference preference = (Preference) o;
                final boolean flag = this.flag;
                final boolean selectable = !flag;
                // setEnabled is called only when the enabled state actually changes.
                if (preference.isEnabled() != selectable) {
                    preference.setEnabled(selectable);
                    break;
                }
                break;
            }
            case 2: {
                final ImageView imageView = (ImageView) o;
                Objects.requireNonNull(imageView);
                imageView.setActivated(this.flag);
                break;
            }
            case 1: {
                final Drawable drawable = (Drawable) o;
                PorterDuff.Mode tintMode;
                // CLEAR makes the tinted drawable draw nothing, while SRC_IN paints the tint color
                // over its opaque pixels.
                if (this.flag) {
                    tintMode = PorterDuff.Mode.CLEAR;
                }
                else {
                    tintMode = PorterDuff.Mode.SRC_IN;
                }
                drawable.setTintMode(tintMode);
                break;
            }
            case 0: {
                final MaterialSwitch materialSwitch = (MaterialSwitch)o;
                if (this.flag) {
                    // A true flag shows the check icon on the thumb, and a false one removes the
                    // icon by passing null.
                    materialSwitch.setThumbIconResource(R.drawable.switch_thumb_check_24);
                    break;
                }
                materialSwitch.setThumbIconDrawable((Drawable)null);
                break;
            }
        }
    }
}
