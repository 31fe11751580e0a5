/*
 * Shows an alert dialog whose title, message and optional button titles come from its arguments
 * Bundle. While attached, it keeps a callback taken from its parent fragment. It forwards every
 * button click and the dismissal to that callback, and clears it on detach.
 */
package purchase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;


import app.callbacks.ClassFilterPredicate;
import app.callbacks.CastFunction;

import app.callbacks2.ValueSupplier;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.Optional;
import java.util.stream.Stream;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Map;
import java.util.Set;

public final class MessageDialogFragment
	extends AppCompatDialogFragment
	implements
		DialogInterface.OnClickListener
{
	public static final int DEFAULT_FLAGS = 0;

	public DialogCallback listener;

	public static MessageDialogFragment newInstance(
		CharSequence title,
		CharSequence message)
	{
		// newInstance never sets BUTTON_TITLES, so dialogs built this way take their buttons from
		// the ValueSupplier fallback in onCreateDialog.
		final Bundle args = new Bundle(4);
		args.putCharSequence("TITLE", title);
		args.putCharSequence("MESSAGE", message);
		args.putParcelable("EXTRAS", null);

		final MessageDialogFragment f;
		(f = new MessageDialogFragment()).setArguments(args);
		return f;
	}

	@Override
	public void onAttach(final Context context)
	{
		super.onAttach(context);
		// The listener is set only when the parent fragment passes the DialogCallback filter;
		// otherwise it stays null, and clicks and dismissals notify nobody.
		this.listener = (DialogCallback)Stream.of(this.getParentFragment())
								.filter(new ClassFilterPredicate(DialogCallback.class, 8))
								.findFirst()
								.map(new CastFunction(DialogCallback.class, 9))
								.orElse(null);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		this.listener = null;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int which)
	{
		// Every button routes here and which is ignored, so the callback cannot tell which button
		// was pressed.
		if(null != this.listener)this.listener.onButtonClick();
	}

	@Override
	public void onDismiss(final DialogInterface dialog)
	{
		super.onDismiss(dialog);
		if(null != this.listener)this.listener.onDismiss();
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		final MaterialAlertDialogBuilder builder;

		builder = new MaterialAlertDialogBuilder(this.requireContext());

		builder.setTitle(this.requireArguments().getCharSequence("TITLE"));
		builder.setMessage(this.requireArguments().getCharSequence("MESSAGE"));

		final Bundle buttonTitles;
		final ArrayMap<Integer, CharSequence> buttonNames =
			null == (buttonTitles = this.requireArguments().getBundle("BUTTON_TITLES")) ?
				null :
				new ArrayMap(buttonTitles.size());

		if(null != buttonNames)
		{
			for(final String key : buttonTitles.keySet())
			{
				final int which;
				try
				{
					// Keys must be the button constants written as decimal strings; for example,
					// "-1" parses to DialogInterface.BUTTON_POSITIVE, and keys that are not
					// integers are skipped.
					which = Integer.parseInt(key);
				}
				catch(final NumberFormatException x)
				{
					continue;
				}

				final CharSequence name;
				// Missing or empty titles are skipped, so that button is left out.
				if(TextUtils.isEmpty(name = buttonTitles.getCharSequence(key)))continue;
				buttonNames.put(which, name);
			}
		}

		// Without a BUTTON_TITLES bundle the set comes from ValueSupplier(2, this). If a bundle
		// exists but every entry was skipped, the map is empty and the dialog gets no buttons.
		for(final Map.Entry button : (Set<Map.Entry>)(Set)Optional.ofNullable(buttonNames)
			.map(new DispatchFunction(0))
			.orElseGet(new ValueSupplier(2, this)))
		{
			switch(((Integer)button.getKey()).intValue())
			{
				case DialogInterface.BUTTON_POSITIVE:
					builder.setPositiveButton((CharSequence)button.getValue(), this);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					builder.setNegativeButton((CharSequence)button.getValue(), this);
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					builder.setNeutralButton((CharSequence)button.getValue(), this);
					break;
				default:
					// A numeric key that is not one of the three button constants, such as "5",
					// fails dialog creation here.
					throw new IllegalStateException();
			}
		}

		return builder.create();
	}

	/**
	 * The parent fragment must implement this interface for clicks and dismissals to be delivered.
	 */
	public interface DialogCallback extends dialog.DialogHost.DialogCallback
	{
		void onButtonClick();

		void onDismiss();
	}
}
