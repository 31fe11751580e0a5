/*
 * A ListPreference whose click can be taken over: onClick first offers the click to
 * clickInterceptor and runs the normal ListPreference click handling only when no interceptor is
 * set or the interceptor returns false.
 */
package com.dalrato.norviren.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.util.Optional;

public final class ListPreference2 extends ListPreference {

    /**
     * A listener that returns true consumes the click.
     */
    public Preference.OnPreferenceClickListener clickInterceptor;

    public ListPreference2(Context context) {
        super(context);
    }

    public ListPreference2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreference2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListPreference2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onClick() {
        // A null interceptor maps to false, so the superclass click runs as usual.
        if (!Optional.ofNullable(clickInterceptor)
                .map(s -> s.onPreferenceClick(this))
                .orElse(false)) {
            super.onClick();
        }
    }
}
