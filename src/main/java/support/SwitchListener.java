package support;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Mode 0 pads a view so its content clears the navigation bar (the About screen's scroll view);
 * as a continuation (mode 16, after the Remote Config fetch) it ignores the result and completes
 * with none.
 */
public final class SwitchListener implements OnApplyWindowInsetsListener, SuccessContinuation {
	public final int mode;

	public SwitchListener(int mode) {
		this.mode = mode;
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
		Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
		view.setPadding(insets.left, view.getPaddingTop(), insets.right, insets.bottom);
		return windowInsets;
	}

	@Override
	public Task then(Object ignored) {
		return Tasks.forResult(null);
	}
}
