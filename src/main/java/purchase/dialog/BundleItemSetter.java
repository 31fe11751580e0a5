/*
 * Writes one value into an AnalyticsEvent's bundle, with the key chosen by the kind fixed at
 * construction; kind 0 wraps the value in a one-element Parcelable array under the Firebase items
 * parameter.
 */
package purchase.dialog;

import android.os.Parcelable;

import analytics.AnalyticsEvent;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.function.Consumer;

/**
 * Puts a value into the bundle of an {@link AnalyticsEvent}: kind 0 the items, else the item id.
 */
public final class BundleItemSetter implements Consumer<Object>
{
  public final int kind;

  public final AnalyticsEvent holder;

  public BundleItemSetter(final AnalyticsEvent holder, final int kind) {

    this.kind = kind;
    this.holder = holder;
  }

  @Override
  public void accept(Object value) {

    switch(this.kind) {
      case 0: {
        this.holder.bundle.putParcelableArray(
          FirebaseAnalytics.Param.ITEMS,
          new Parcelable[] { (Parcelable) value });
      } return;
      // Every kind but 0 ends here, so the value must then be a String or the cast throws
      // ClassCastException.
      default: {
        this.holder.bundle.putString(
          FirebaseAnalytics.Param.ITEM_ID,
          (String) value);
      } return;
    }
  }
}
