/*
 * Checked casting step for functional chains. apply runs the argument through the chosen branch's
 * input cast, then through Class.cast against targetClass, then through the branch's result cast,
 * so the returned value is known to pass all of them. The constructor fixes both the class and the
 * branch, and any mismatch among argument, class and branch shows up as ClassCastException from
 * apply. A null argument passes every check and comes back as null. andThen and compose chain
 * through the interface defaults in every branch.
 */
package app.callbacks;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;

import androidx.preference.Preference;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.revenuecat.purchases.models.StoreProduct;

import dialog.DialogHost.DialogCallback;

import java.util.function.Function;

import androidx.fragment.app.FragmentActivity;

/**
 * Holds only the two final fields, so the same input always gets the same result or the same
 * exception.
 */
public final class CastFunction implements Function {
    /**
     * Runtime class the argument must belong to; Class.cast checks against it and throws
     * ClassCastException on a mismatch.
     */
    public final Class targetClass;
    /**
     * Branch selector; 0 to 21 pick a case, and any other value uses the Uri branch in default.
     */
    public final int type;

    public CastFunction(Class cls, int i) {
        this.type = i;
        this.targetClass = cls;
    }

    /**
     * All branches delegate to the default, which applies this cast first and then passes the
     * result to function; a null function throws NullPointerException.
     */
    @Override
    public final Function andThen(Function function) {
        switch (type) {
            case 0:
                return Function.super.andThen(function);
            case 1:
                return Function.super.andThen(function);
            case 2:
                return Function.super.andThen(function);
            case 3:
                return Function.super.andThen(function);
            case 4:
                return Function.super.andThen(function);
            case 5:
                return Function.super.andThen(function);
            case 6:
                return Function.super.andThen(function);
            case 7:
                return Function.super.andThen(function);
            case 8:
                return Function.super.andThen(function);
            case 9:
                return Function.super.andThen(function);
            case 10:
                return Function.super.andThen(function);
            case 11:
                return Function.super.andThen(function);
            case 12:
                return Function.super.andThen(function);
            case 13:
                return Function.super.andThen(function);
            case 14:
                return Function.super.andThen(function);
            case 15:
                return Function.super.andThen(function);
            case 16:
                return Function.super.andThen(function);
            case 17:
                return Function.super.andThen(function);
            case 18:
                return Function.super.andThen(function);
            case 19:
                return Function.super.andThen(function);
            case 20:
                return Function.super.andThen(function);
            case 21:
                return Function.super.andThen(function);
            default:
                return Function.super.andThen(function);
        }
    }

    /**
     * Example: branch 2 with LayerDrawable.class given a LevelListDrawable passes the (Drawable)
     * input cast but throws in cls.cast. Given a LayerDrawable, it passes all three checks and is
     * returned unchanged.
     */
    @Override
    public final Object apply(Object obj) {
        int i = type;
        Class cls = targetClass;
        switch (i) {
            case 0:
                // Branches 0, 16, 18 and 19 are identical: a View goes in and a MaterialSwitch
                // comes out.
                return (MaterialSwitch) cls.cast((View) obj);
            case 1:
                // The input cast is to CompoundButton rather than View, so this accepts a narrower
                // input than branch 0.
                return (MaterialSwitch) cls.cast((CompoundButton) obj);
            case 2:
                return (LayerDrawable) cls.cast((Drawable) obj);
            case 3:
                // No input cast, so any object reaches cls.cast; with Boolean.class, anything that
                // is not a Boolean throws.
                return (Boolean) cls.cast(obj);
            case 4:
                return (LevelListDrawable) cls.cast((Drawable) obj);
            case 5:
                // Branches 5, 12, 13, 14, 15 and 17 are identical: the argument must be a
                // FragmentActivity and pass cls, and it is returned as a SettingsProvider, so the
                // activity itself must implement that type.
                return (SettingsProvider) cls.cast((FragmentActivity) obj);
            case 6:
                return (Uri) cls.cast(obj);
            case 7:
                return (String) cls.cast(obj);
            case 8:
                return (Preference) cls.cast(obj);
            case 9:
                return (DialogCallback) cls.cast(obj);
            case 10:
                return (com.revenuecat.purchases.Package) cls.cast(obj);
            case 11:
                // A StoreProduct goes in and a Parcelable comes out; this passes only if the
                // product object is also an instance of cls and a Parcelable.
                return (Parcelable) cls.cast((StoreProduct) obj);
            case 12:
                return (SettingsProvider) cls.cast((FragmentActivity) obj);
            case 13:
                return (SettingsProvider) cls.cast((FragmentActivity) obj);
            case 14:
                return (SettingsProvider) cls.cast((FragmentActivity) obj);
            case 15:
                return (SettingsProvider) cls.cast((FragmentActivity) obj);
            case 16:
                return (MaterialSwitch) cls.cast((View) obj);
            case 17:
                return (SettingsProvider) cls.cast((FragmentActivity) obj);
            case 18:
                return (MaterialSwitch) cls.cast((View) obj);
            case 19:
                return (MaterialSwitch) cls.cast((View) obj);
            case 20:
                // A View goes in and a MaterialButton comes out; a plain button that is not a
                // MaterialButton throws.
                return (MaterialButton) cls.cast((View) obj);
            case 21:
                return (View) cls.cast(obj);
            default:
                // Any type value outside 0 to 21 lands here and behaves like branch 6.
                return (Uri) cls.cast(obj);
        }
    }

    /**
     * Default composition for every branch: function runs first, and its result is passed to
     * apply, so that result must pass this branch's casts.
     */
    @Override
    public final Function compose(Function function) {
        switch (type) {
            case 0:
                return Function.super.compose(function);
            case 1:
                return Function.super.compose(function);
            case 2:
                return Function.super.compose(function);
            case 3:
                return Function.super.compose(function);
            case 4:
                return Function.super.compose(function);
            case 5:
                return Function.super.compose(function);
            case 6:
                return Function.super.compose(function);
            case 7:
                return Function.super.compose(function);
            case 8:
                return Function.super.compose(function);
            case 9:
                return Function.super.compose(function);
            case 10:
                return Function.super.compose(function);
            case 11:
                return Function.super.compose(function);
            case 12:
                return Function.super.compose(function);
            case 13:
                return Function.super.compose(function);
            case 14:
                return Function.super.compose(function);
            case 15:
                return Function.super.compose(function);
            case 16:
                return Function.super.compose(function);
            case 17:
                return Function.super.compose(function);
            case 18:
                return Function.super.compose(function);
            case 19:
                return Function.super.compose(function);
            case 20:
                return Function.super.compose(function);
            case 21:
                return Function.super.compose(function);
            default:
                return Function.super.compose(function);
        }
    }
}
