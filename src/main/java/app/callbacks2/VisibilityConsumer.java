/*
 * Shows or hides a preference or a menu item from an optional Boolean with inverted meaning: true
 * hides, false shows, and an empty Optional hides.
 */
package app.callbacks2;

import android.os.Handler;
import android.view.MenuItem;

import androidx.preference.Preference;

import java.util.Optional;

import java.util.function.Consumer;

public final class VisibilityConsumer implements Consumer {
	public final int kind;
	public final Optional visibility;

	public VisibilityConsumer(Optional visibility, int kind) {
		this.kind = kind;
		this.visibility = visibility;
	}

	@Override
	public final void accept(Object t) {
		switch (kind) {
			default:
				Preference preference = (Preference) t;
				// An empty Optional counts as true, so the preference ends up hidden.
				boolean visible = !(Boolean) visibility.orElse(Boolean.TRUE);
				// setVisible is called only when the state actually changes.
				if (preference.isVisible() != visible) {
					preference.setVisible(visible);
					// Ask the attached adapter to resync its list
				}
				break;
			case 0:
				MenuItem item = (MenuItem) t;
				// Menu items follow the same rule: absent or true hides the item, and only a
				// present false shows it.
				item.setVisible(!(!visibility.isPresent() || (Boolean) visibility.get()));
				break;
		}
	}

	@Override
	public final Consumer andThen(Consumer after) {
		Consumer b;
		switch (kind) {
		default:
			b = Consumer.super.andThen(after);
			break;
		case 0:
			b = Consumer.super.andThen(after);
			break;
		}

		return b;
	}
}
