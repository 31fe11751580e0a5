/*
 * Implements Supplier over one stored object whose meaning depends on kind, yielding a theme
 * color, the art bounds of a callback's fragment, dialog texts, or a text view's color state list.
 * Each branch casts the stored object and computes its value afresh on every get.
 */
package app.callbacks2;

import android.content.res.ColorStateList;
import android.widget.TextView;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.textview.MaterialTextView;

import purchase.dialog.MessageDialogFragment;
import purchase.dialog.PurchaseDialogFragment;
import app.audioeffects.SwitchFunction;
import metadata.MetadataDialogFragment;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import java.util.Map;
import java.util.function.Supplier;

public final /* synthetic */ class ValueSupplier implements Supplier {
    public final /* synthetic */ Object source;
    public final /* synthetic */ int kind;

    public /* synthetic */ ValueSupplier(int i10, Object obj) {
        this.kind = i10;
        this.source = obj;
    }

    public final Object get() {
        int i10 = this.kind;
        Object obj = this.source;
        switch (i10) {
            case 0:
                MaterialTextView materialTextView = (MaterialTextView) obj;
                int i11 = MainFragment.TAG_INDEX;
                // When the attribute cannot be resolved the fallback -1 is returned, which as an
                // ARGB int is opaque white.
                return Integer.valueOf(MaterialColors.getColor(materialTextView.getContext(), R.attr.colorOnTertiary, -1));
            case 1:
                MainFragment.Callback callback = (MainFragment.Callback) obj;
                return callback.getFragment().getArtBounds();
            case 2:
                int i12 = MessageDialogFragment.DEFAULT_FLAGS;
                // Builds a one-entry set keyed by -1; Set.of and Map.entry both reject null, so a
                // null text would throw.
                return Set.of(Map.entry(Integer.valueOf(-1), ((MessageDialogFragment) obj).getText(17039370)));
            case 3:
                int i13 = PurchaseDialogFragment.DEFAULT_CODE;
                return ((PurchaseDialogFragment) obj).getText(R.string.text_purchase_body);
            default:
                TextView textView = (TextView) obj;
                Map<Integer, MetadataDialogFragment.MetadataKeyInfo> map = MetadataDialogFragment.GENERAL_KEYS;
                // A view without a context yields null instead of a color list.
                return (ColorStateList) Optional.ofNullable(textView.getContext()).map(new SwitchFunction(19)).orElse(null);
        }
    }
}
