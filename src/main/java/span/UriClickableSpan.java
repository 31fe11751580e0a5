package span;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import intents.UriLauncher;

/**
 * A link span that opens its Uri. underlineText, when set, overrides the default underline.
 */
public final class UriClickableSpan extends ClickableSpan {

	public final Uri uri;
	public Boolean underlineText;

	public UriClickableSpan(Uri uri) {
		this.uri = uri;
	}

	@Override
	public void onClick(View widget) {
		try {
			UriLauncher.launch(widget.getContext(), uri);
		} catch (ActivityNotFoundException e) {
			// No activity can open the link.
		}
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		super.updateDrawState(paint);
		if (underlineText != null) {
			paint.setUnderlineText(underlineText);
		}
	}
}
