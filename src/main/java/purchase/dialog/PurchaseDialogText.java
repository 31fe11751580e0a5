package purchase.dialog;

import androidx.core.text.HtmlCompat;

import com.dalrato.norviren.R;

import java.util.IllegalFormatException;
import java.util.Optional;

import org.json.JSONObject;

/**
 * Reads the purchase dialog's title and body from the configured JSON object ("title", "body").
 */
public final class PurchaseDialogText
{
  private PurchaseDialogText() {
  }

  /**
   * The configured title, with the installer branding formatted into it; empty when absent or when
   * the text does not accept the argument.
   */
  public static Optional<CharSequence> title(final JSONObject config, final CharSequence installerBranding) {
    final String title = config.optString("title", null);
    if(title == null) {
      return Optional.empty();
    }
    try {
      return Optional.of(String.format(title, installerBranding));
    } catch(final IllegalFormatException e) {
      return Optional.empty();
    }
  }

  /**
   * The configured body, read as HTML; empty when absent.
   */
  public static Optional<CharSequence> body(final JSONObject config) {
    return Optional.ofNullable(config.optString("body", null))
      .map(body -> HtmlCompat.fromHtml(body, HtmlCompat.FROM_HTML_MODE_COMPACT));
  }

  public static CharSequence defaultBody(final PurchaseDialogFragment dialogFragment) {
    return dialogFragment.getText(R.string.purchase_dialog_text_paragraph_2);
  }
}
