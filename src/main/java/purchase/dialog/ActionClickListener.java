/*
 * Handles a click by choosing an action from mType and casting mArg to match it. Type 0 restores
 * purchases through a RestoreCallback bound to the purchase dialog, type 1 dismisses the audio
 * effects dialog, and type 2 hands the metadata dialog to its listener. Any other type does
 * nothing.
 */
package purchase.dialog;

import android.app.Dialog;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.ActionConsumer2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.revenuecat.purchases.Purchases;

import androidx.fragment.app.DialogFragment;

import java.util.Optional;

import metadata.MetadataDialogFragment;
import app.audioeffects.AudioEffectsDialog;

public final class ActionClickListener
	implements
		View.OnClickListener
{
	public final int mType;
	public final Object mArg;

	public ActionClickListener(
		final int type,
		final Object arg)
	{
		this.mType = type;
		this.mArg = arg;
	}

	@Override
	public void onClick(View view)
	{
		switch(this.mType)
		{
			case 0:
				// mArg must be of the type its case expects, otherwise the cast throws
				// ClassCastException.
				final PurchaseDialogFragment f = (PurchaseDialogFragment)this.mArg;
				Purchases.getSharedInstance().restorePurchases(new RestoreCallback(f));
				break;
			case 1:
				DialogFragment h = (AudioEffectsDialog)this.mArg;

				Dialog p0 = h.getDialog();

				if(p0 instanceof BottomSheetDialog)
				{
					// value is read but not used
					final boolean behaviorFlag = ((BottomSheetDialog)p0).getBehavior().isHideable();
				}

				h.dismiss();
				break;
			case 2:
				final MetadataDialogFragment g;
				// When the metadata dialog has no listener, the Optional is empty and the click
				// has no effect.
				Optional.ofNullable((g = (MetadataDialogFragment)this.mArg).listener).ifPresent(new ActionConsumer2(13, g));
				break;
		}
	}
}
