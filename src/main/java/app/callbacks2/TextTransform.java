/*
 * Function whose kind picks one of three fragment-related transforms. Kind 0 opens a private
 * SharedPreferences file named after MainFragment, and kind 1 turns a view and string resource
 * pair into a ViewTextPair. Every other kind cuts a server name to the name field's counter
 * maximum.
 */
package app.callbacks2;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import app.text.ViewTextPair;
import com.dalrato.norviren.fragment.MainFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

public final class TextTransform implements java.util.function.Function {
    public final MainFragment fragment;
    public final int kind;

    public TextTransform(MainFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public Object apply(Object value) {
        int kind = this.kind;
        MainFragment fragment = this.fragment;
        switch (kind) {
            case 0: {
                Context context = (Context) value;
                int tagIndex = MainFragment.TAG_INDEX;
                // The file name is the fully qualified class name plus "_preferences", for example
                // "com.dalrato.norviren.fragment.MainFragment_preferences", so renaming or moving
                // the class changes which file is read.
                String prefsName = MainFragment.class.getName() + "_preferences";
                return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            }
            case 1: {
                Pair<View, Integer> input = (Pair) value;
                int tagIndex = MainFragment.TAG_INDEX;
                // The Integer is a string resource id; getString needs the fragment to be
                // attached.
                String text = fragment.getString(input.second);
                return new ViewTextPair(input.first, text);
            }
            default: {
                String name = (String) value;
                int tagIndex = MainFragment.TAG_INDEX;
                int maxCount;
                maxCount = name.length();
                TextInputLayout layout = fragment.serverNameLayout;
                // Requires serverNameLayout to exist and throws NullPointerException otherwise.
                Objects.requireNonNull(layout);
                int maxLength = layout.getCounterMaxLength();
                // Keeps the first maxLength characters; for example, "LivingRoomSpeaker" (17
                // characters) with a maximum of 10 becomes "LivingRoom", and a name already within
                // the limit is returned whole.
                return name.substring(0, Math.min(maxCount, maxLength));
            }
        }
    }

    /**
     * Both andThen and compose return the interface defaults for every kind.
     */
    public java.util.function.Function andThen(java.util.function.Function after) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                return java.util.function.Function.super.andThen(after);
            }
            case 1: {
                return java.util.function.Function.super.andThen(after);
            }
            case 2: {
                return java.util.function.Function.super.andThen(after);
            }
            default: {
                return java.util.function.Function.super.andThen(after);
            }
        }
    }

    public java.util.function.Function compose(java.util.function.Function before) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                return java.util.function.Function.super.compose(before);
            }
            case 1: {
                return java.util.function.Function.super.compose(before);
            }
            case 2: {
                return java.util.function.Function.super.compose(before);
            }
            default: {
                return java.util.function.Function.super.compose(before);
            }
        }
    }
}
