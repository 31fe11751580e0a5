package ui;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.fragment.MainFragment;

import java.util.function.Function;

import app.text.ViewTextPair;

/**
 * Kind 0: the host activity's preferences (the file MainActivity keeps its flags in).
 * Kind 1: a (view, string resource) pair to the view and its text, for tooltips.
 */
public final class FragmentMapper implements Function {
	public final MainFragment fragment;
	public final int kind;

	public FragmentMapper(MainFragment fragment, int kind) {
		this.fragment = fragment;
		this.kind = kind;
	}

	@Override
	public final Object apply(Object value) {
		switch (kind) {
		case 0:
			return ((Activity) value).getSharedPreferences(MainActivity.class.getName() + "_preferences",
					Context.MODE_PRIVATE);
		default: {
			final Pair pair = (Pair) value;
			return new ViewTextPair((View) pair.first, fragment.getText((Integer) pair.second));
		}
		}
	}
}
