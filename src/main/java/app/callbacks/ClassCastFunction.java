/*
 * Casts an object to the class given at construction, as a plain Function. The selector first
 * forces the input to one fixed framework type, such as View, Drawable or FragmentActivity, and
 * only then applies type.cast. An input of the wrong kind therefore throws ClassCastException at
 * either step. Null passes both casts and comes back as null.
 */
package app.callbacks;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import androidx.preference.Preference;

import java.util.function.Function;

import androidx.fragment.app.FragmentActivity;

public final class ClassCastFunction implements Function {
	public final Class type;
	/**
	 * Chooses the pre-cast in apply. The numbering is separate from ClassPredicate's: 8 means
	 * Preference here but Drawable there.
	 */
	public final int selector;
	
	public ClassCastFunction(Class type, int selector){
		this.type = type;
		this.selector = selector;
	}

	@Override
	public Object apply(Object o) {
		switch (selector){
			case 0:
				return type.cast((View) o);
			case 1:
				return type.cast((Drawable) o);
			case 2:
				return type.cast((Drawable) o);
			case 3:
				return type.cast((Drawable) o);
			case 4:
				return type.cast((Drawable) o);
			case 5:
				return type.cast((Drawable) o);
			case 6:
				return type.cast((FragmentActivity) o);
			case 7:
				return type.cast((Drawable) o);
			case 8:
				return type.cast((Preference) o);
			case 9:
				return type.cast((View) o);
			case 10:
				return type.cast((View) o);
			case 11:
				return type.cast((FragmentActivity) o);
			case 12:
				return type.cast((View) o);
			case 13:
				return type.cast((CompoundButton) o);
			case 14:
				return type.cast((Dialog) o);
			case 15:
				return type.cast((View) o);
			case 16:
				return type.cast((FragmentActivity) o);
			// Selectors 17, 19 and any unlisted value skip the pre-cast and rely on type.cast
			// alone.
			case 17:
				return type.cast(o);
			case 18:
				return type.cast((View) o);
			case 19:
				return type.cast(o);
			default:
				return type.cast(o);
		}
	}
	
	/**
	 * compose and andThen ignore the selector and use the interface defaults, which call apply
	 * with this same selector.
	 */
	@Override
	public Function compose(Function function) {
		switch (selector){
			default:
				return Function.super.compose(function);
		}
	}
	
	@Override
	public Function andThen(Function function) {
		switch (selector){
			default:
				return Function.super.andThen(function);
		}
	}
}
