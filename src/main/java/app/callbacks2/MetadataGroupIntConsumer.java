/*
 * Acts on an int id in one of two ways, depending on kind. Kinds 0 and 1 treat the target as a
 * Handler and remove its pending messages with that what code. Any other kind treats the target as
 * a MetadataDialogFragment and refreshes one metadata group. The id picks the group's key map and
 * headline, each key's view id is handled in turn, and the group is hidden unless at least one of
 * those views passes the predicate.
 */
package app.callbacks2;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dalrato.norviren.R;

import java.util.stream.IntStream;

import java.util.Map;
import java.util.function.IntConsumer;

import app.media.FileOrViewPredicate;
import androidx.core.view.ViewCompat;
import metadata.MetadataDialogFragment;
import metadata.ViewIdLookup;

public final class MetadataGroupIntConsumer implements IntConsumer {
	public final int kind;
	public final Object target;
	public MetadataGroupIntConsumer(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}
	@Override
	public final void accept(final int id) {
		int mode = kind;
		final Object receiver = target;
		switch(mode) {
		case 0: {
			(((Handler) receiver)).removeMessages(id);
		} break;
		case 1: {
			(((Handler) receiver)).removeMessages(id);
		} break;
		default: {
			final MetadataDialogFragment dialog = (MetadataDialogFragment) receiver;
			Map<Integer, MetadataDialogFragment.MetadataKeyInfo> keys;
			int category;
			// Only the general and file group ids are accepted; any other id throws
			// IllegalArgumentException.
			if (id == R.id.metadata_group_general) {
				keys = MetadataDialogFragment.GENERAL_KEYS;
				category = R.string.headline_metadata_group_general;
			}
			else if (id == R.id.metadata_group_file) {
				keys = MetadataDialogFragment.FILE_KEYS;
				category = R.string.headline_metadata_group_file;
			}
			else throw new IllegalArgumentException();
			// The view ids are collected into an array so they can be streamed twice: once to
			// handle each view, then to decide the group's visibility.
			final int[] viewIds = keys.keySet().stream().mapToInt(new ToIntMapper(2)).toArray();
			IntStream.of(viewIds).forEach(new IntArgConsumer(2, dialog));
			final View root = dialog.requireView();
			// The group is shown only if one of its views is present
			final boolean anyShown = IntStream.of(viewIds).mapToObj(new ViewIdLookup(root, 0)).anyMatch(new FileOrViewPredicate(1));
			View group = (ViewCompat.requireViewById(root, id));
			group.setVisibility(!anyShown ? 8 : 0);
			if (anyShown) {
				((TextView) (ViewCompat.requireViewById(group, R.id.headline))).setText(category);
			}
		} break;
		}
	}
	@Override
	public final IntConsumer andThen(IntConsumer consumer) {
		switch(kind) {
		case 0: return IntConsumer.super.andThen(consumer);
		case 1: return IntConsumer.super.andThen(consumer);
		default: return IntConsumer.super.andThen(consumer);
		}
	}
}
