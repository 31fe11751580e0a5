/*
 * Formats text with arg. Type 0 reads "title" from a JSONObject, keeps it only if
 * TypeCheckPredicate(19) accepts it, and then formats it through a nested FormatFunction of type
 * 1.
 */
package purchase.dialog;

import java.util.Optional;

import app.callbacks.TypeCheckPredicate;

import java.util.function.Function;

import org.json.JSONObject;

public final class FormatFunction
	implements
		Function
{
	public final int type;
	public final CharSequence arg;

	public FormatFunction(
		int type,
		CharSequence arg)
	{
		this.type = type;
		this.arg = arg;
	}

	@Override
	public Object apply(Object p1)
	{
		switch(this.type)
		{
			case 0:
				// optString returns an empty string when "title" is missing, so Optional.of never
				// receives null here.
				return Optional.of(((JSONObject)p1).optString("title"))
					.filter(new TypeCheckPredicate(19))
					.map(new FormatFunction(1, this.arg));
			default:
				// p1 is the pattern and arg its only argument; for example, "Buy %s" with arg
				// "Pro" gives "Buy Pro".
				return String.format((String)p1, this.arg);
		}
	}

	@Override
	public Function andThen(Function p1)
	{
		switch(this.type)
		{
			default:
				return Function.super.andThen(p1);
		}
	}

	@Override
	public Function compose(Function p1)
	{
		switch(this.type)
		{
			default:
				return Function.super.compose(p1);
		}
	}
}
