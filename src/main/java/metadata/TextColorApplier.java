/*
 * Sets a TextView's text colour according to the id of the view it came from: the name label takes
 * the name colours, and the value and headline labels take the value colours.
 */
package metadata;

import android.content.res.ColorStateList;
import android.widget.TextView;

import com.dalrato.norviren.R;

import app.callbacks2.SupplierTasks;
import app.callbacks2.ValueSupplier;

import java.util.Optional;

import java.util.Map;
import java.util.function.Consumer;

public final class TextColorApplier implements Consumer {
    public final /* synthetic */ int viewId;
    public final /* synthetic */ Optional nameColors;
    public final /* synthetic */ Optional valueColors;

    public TextColorApplier(final int viewId, final Optional nameColors, final Optional valueColors) {
        this.viewId = viewId;
        this.nameColors = nameColors;
        this.valueColors = valueColors;
    }

    @Override
    public final void accept(final Object o) {
        final TextView textView = (TextView)o;
        final Map<Integer, MetadataDialogFragment.MetadataKeyInfo> general_KEYS = MetadataDialogFragment.GENERAL_KEYS;
        final int viewId = this.viewId;
        // When the chosen Optional is empty, a fallback supplier built around this text view
        // provides the colour list instead. A view with any other id keeps its current colour.
        if (viewId == R.id.name) {
            textView.setTextColor((ColorStateList)nameColors.orElseGet(new ValueSupplier(4, textView)));
        } else if (viewId == R.id.value || viewId == R.id.headline) {
            textView.setTextColor((ColorStateList)valueColors.orElseGet(new SupplierTasks(2, textView)));
        }
    }
}
