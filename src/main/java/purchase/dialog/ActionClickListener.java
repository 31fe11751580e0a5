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

import dialoghost.DialogHost;

import java.util.Optional;

import textinput.InputController;
import textinput.PasswordController;
import metadata.MetadataDialogFragment;
import app.audioeffects.AudioEffectsDialog;

/**
 * mType selects the action and mArg must be of the type that branch casts to.
 */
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
				final PurchaseDialogFragment f = (PurchaseDialogFragment)this.mArg;
				// The outcome arrives asynchronously through RestoreCallback.
				Purchases.getSharedInstance().restorePurchases(new RestoreCallback(f));
				break;
			case 1:
				DialogHost h = (AudioEffectsDialog)this.mArg;

				Dialog p0 = h.dialog;

				if(p0 instanceof BottomSheetDialog)
				{
					// value is read but not used
					final boolean behaviorFlag = ((BottomSheetDialog)p0).g().I;
				}

				h.dismissInternal(false, false);
				break;
			case 2:
				final MetadataDialogFragment g;
				// Does nothing when the fragment has no listener.
				Optional.ofNullable((g = (MetadataDialogFragment)this.mArg).listener).ifPresent(new ActionConsumer2(13, g));
				break;
			case 3:
				final InputController t = (InputController)this.mArg;
				final EditText editText = t.editText;
				// Without an edit text, neither clearing nor refreshState happens.
				if(null != editText)
				{
					final Editable text;
					if(null != (text = editText.getText()))text.clear();
					t.refreshState();
				}
				break;
			default:
				final PasswordController s = (PasswordController)this.mArg;
				final TextView textView = s.textView;
				if(null != textView)
				{
					// Saved because changing the transformation method resets the caret; -1 means
					// no selection and is not restored.
					final int selectionEnd = textView.getSelectionEnd();
					if
					(
						null == s.textView ||
						!((s.textView.getTransformationMethod() instanceof PasswordTransformationMethod))
					)
					{
						// Toggles masking: unmasked text becomes masked, masked text is shown
						// plain.
						s.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					else
					{
						s.textView.setTransformationMethod(null);
					}
					if(0 <= selectionEnd)s.textView.setSelection(selectionEnd);
					s.refreshState();
				}
				break;
		}
	}
}
