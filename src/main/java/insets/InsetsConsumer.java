package insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Mode 1: the view's left, right and bottom padding grow to cover the navigation bars; the top
 * padding is kept, and the insets pass on unchanged.
 */
public final class InsetsConsumer implements OnApplyWindowInsetsListener {
	public final int mode;

	public InsetsConsumer(int mode) {
		this.mode = mode;
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
		final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
		view.setPadding(Math.max(view.getPaddingLeft(), insets.left), view.getPaddingTop(),
				Math.max(view.getPaddingRight(), insets.right), Math.max(view.getPaddingBottom(), insets.bottom));
		return windowInsets;
	}
}
