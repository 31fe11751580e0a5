/*
 * Checks whether an object is an instance of the stored Class. The int kind picks the static type
 * the argument is cast to before the check. In every branch the result comes from Class.isInstance
 * on the argument. The kind only decides whether a cast runs first, and which cast.
 */
package app.callbacks;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import com.revenuecat.purchases.models.StoreProduct;

import java.util.function.Predicate;

import androidx.fragment.app.FragmentActivity;
import choice.ChoiceItem;

public final class ClassFilterPredicate implements Predicate {
    /**
     * Branch selector for test; any value outside 0 to 20 takes the default branch, which tests
     * the argument uncast.
     */
    public final int kind;
    public final Class type;

    public ClassFilterPredicate(Class type, int kind) {
        this.kind = kind;
        this.type = type;
    }

    /**
     * The empty switch has no cases, so composition always uses the default Predicate behaviour;
     * the same holds for negate and or.
     */
    @Override
    public final Predicate and(Predicate predicate) {
        switch (this.kind) {
        }
        return Predicate.super.and(predicate);
    }

    @Override
    public final Predicate negate() {
        switch (this.kind) {
        }
        return Predicate.super.negate();
    }

    @Override
    public final Predicate or(Predicate predicate) {
        switch (this.kind) {
        }
        return Predicate.super.or(predicate);
    }

    /**
     * If the cast fails, test throws ClassCastException before isInstance runs; casting null
     * always succeeds, and isInstance(null) then returns false.
     */
    @Override
    public final boolean test(Object arg) {
        boolean z;
        Class cls = this.type;
        // Kinds 0, 16, 18, 19 and 20 cast to View; 4, 12 to 15 and 17 cast to FragmentActivity; 1,
        // 2, 10 and 11 each use their own type; 3 and 5 to 9 test the argument as given. For
        // example, with kind 0 and type set to a Button class, a plain TextView gives false, while
        // a String throws.
        switch (this.kind) {
            case 0:
                z = cls.isInstance((View) arg);
                break;
            case 1:
                z = cls.isInstance((CompoundButton) arg);
                break;
            case 2:
                z = cls.isInstance((Drawable) arg);
                break;
            case 3:
                z = cls.isInstance(arg);
                break;
            case 4:
                z = cls.isInstance((FragmentActivity) arg);
                break;
            case 5:
                z = cls.isInstance(arg);
                break;
            case 6:
                z = cls.isInstance(arg);
                break;
            case 7:
                z = cls.isInstance(arg);
                break;
            case 8:
                z = cls.isInstance(arg);
                break;
            case 9:
                z = cls.isInstance(arg);
                break;
            case 10:
                z = cls.isInstance((StoreProduct) arg);
                break;
            case 11:
                z = cls.isInstance((ChoiceItem) arg);
                break;
            case 12:
                z = cls.isInstance((FragmentActivity) arg);
                break;
            case 13:
                z = cls.isInstance((FragmentActivity) arg);
                break;
            case 14:
                z = cls.isInstance((FragmentActivity) arg);
                break;
            case 15:
                z = cls.isInstance((FragmentActivity) arg);
                break;
            case 16:
                z = cls.isInstance((View) arg);
                break;
            case 17:
                z = cls.isInstance((FragmentActivity) arg);
                break;
            case 18:
                z = cls.isInstance((View) arg);
                break;
            case 19:
                z = cls.isInstance((View) arg);
                break;
            case 20:
                z = cls.isInstance((View) arg);
                break;
            default:
                z = cls.isInstance(arg);
                break;
        }
        return z;
    }
}
