/*
 * Click handler for the metadata dialog whose action is chosen by mode: mode 0 calls the
 * fragment's handleClick, and any other value passes the fragment's listener, wrapped in an
 * Optional, to OptionalHelper.runIfPresent with code 18.
 */
package metadata;

import android.view.View;

import util.OptionalHelper;

import java.util.Optional;

import java.util.Map;

public final class ViewClickListener implements View.OnClickListener {
    public final /* synthetic */ int mode;
    public final /* synthetic */ MetadataDialogFragment owner;

    public ViewClickListener(final MetadataDialogFragment owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        final int mode = this.mode;
        final MetadataDialogFragment owner = this.owner;
        switch (mode) {
            default: {
                // ofNullable turns a null listener into an empty Optional rather than throwing.
                OptionalHelper.runIfPresent(18, Optional.ofNullable(owner.listener));
                return;
            }
            case 0: {
                final Map<Integer, MetadataDialogFragment.MetadataKeyInfo> general_KEYS = MetadataDialogFragment.GENERAL_KEYS;
                owner.handleClick();
                return;
            }
        }
    }
}
