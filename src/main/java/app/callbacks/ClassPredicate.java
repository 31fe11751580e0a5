/*
 * Tests whether an object is an instance of the class given at construction, as a Predicate over
 * Object. Before isInstance runs, the selector casts the input to one fixed framework type. An
 * input outside that type throws ClassCastException instead of yielding false, while null survives
 * the cast and tests false.
 */
package app.callbacks;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import androidx.preference.Preference;

import java.util.function.Predicate;

import androidx.fragment.app.FragmentActivity;
import androidx.savedstate.SavedStateRegistryOwner;

public final class ClassPredicate implements Predicate<Object> {
	public final Class c;
	/**
	 * Picks the pre-cast in test. Here 8 is Drawable and 9 is SavedStateRegistryOwner, and from
	 * Preference onward each type sits two places later than in ClassCastFunction: Preference is
	 * 10 here and 8 there, and CompoundButton is 15 here and 13 there.
	 */
	public final int selector;
	
	public ClassPredicate(Class c, int selector){
		this.selector = selector;
		this.c = c;
	}
	
	@Override
	public boolean test(Object o) {
		switch (selector){
			case 0:
				return c.isInstance((View) o);
			case 1:
				return c.isInstance((Drawable) o);
			case 2:
				return c.isInstance((Drawable) o);
			case 3:
				return c.isInstance((Drawable) o);
			case 4:
				return c.isInstance((Drawable) o);
			case 5:
				return c.isInstance((Drawable) o);
			case 6:
				return c.isInstance((FragmentActivity) o);
			case 7:
				return c.isInstance((Drawable) o);
			case 8:
				return c.isInstance((Drawable) o);
			case 9:
				return c.isInstance((SavedStateRegistryOwner) o);
			case 10:
				return c.isInstance((Preference) o);
			case 11:
				return c.isInstance((View) o);
			case 12:
				return c.isInstance((View) o);
			case 13:
				return c.isInstance((FragmentActivity) o);
			case 14:
				return c.isInstance((View) o);
			case 15:
				return c.isInstance((CompoundButton) o);
			case 16:
				return c.isInstance((Dialog) o);
			case 17:
				return c.isInstance((View) o);
			case 18:
				return c.isInstance((FragmentActivity) o);
			// Selectors 19, 21 and any unlisted value test the raw object with no pre-cast, so a
			// mismatch returns false rather than throwing.
			case 19:
				return c.isInstance(o);
			case 20:
				return c.isInstance((View) o);
			case 21:
				return c.isInstance(o);
			default:
				return c.isInstance(o);
		}
	}
	
	/**
	 * Each combinator ignores the selector and uses the interface default, which still calls test
	 * with this selector.
	 */
	@Override
	public Predicate<Object> and(Predicate<? super Object> predicate) {
		switch (selector){
			default:
				return Predicate.super.and(predicate);
		}
	}
	
	@Override
	public Predicate<Object> negate() {
		switch (selector){
			default:
				return Predicate.super.negate();
		}
	}
	
	@Override
	public Predicate<Object> or(Predicate<? super Object> predicate) {
		switch (selector){
			default:
				return Predicate.super.or(predicate);
		}
	}
}
