/*
 * Shows the about screen. onViewCreated binds the scroll view, logo, subtitle and body, starts the
 * logo animator, makes both texts respond to link taps, and fills them with HTML from remote
 * config. buildSubtitle formats the subtitle template with a fixed string and two values read from
 * the version JSON, with fallbacks. onDestroyView detaches listeners and clears the view fields,
 * so those fields are set only between onViewCreated and onDestroyView.
 */
package com.dalrato.norviren.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.callbacks.ActionConsumer;
import app.callbacks.DispatchConsumer;
import app.callbacks.SwitchFunction2;
import app.callbacks.ValuePredicate;

import com.dalrato.norviren.R;

import audio.AudioCapabilities;

import androidx.core.view.ViewCompat;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import config.Config;
import config.ConfigKey;

import support.SwitchListener;

import androidx.core.text.HtmlCompat;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.IllegalFormatException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AboutFragment extends Fragment {
    public static final int NO_REQUEST_CODE = 0;
    public NestedScrollView scrollView;
    public AppCompatImageView logoView;

    /**
     * If the version config is not valid JSON, map is empty and the placeholders become "#" and
     * "?"; a template that String.format rejects makes the method return null, and that null
     * reaches setText.
     */
    public static Spanned buildSubtitle() {
        String format;
        ConfigKey versionCodeKey = ConfigKey.VERSION_CODE;
        Optional map;
        try {
            AudioCapabilities remoteConfig = AudioCapabilities.getInstance();
            map = Optional.of(new JSONObject(Config.getString(versionCodeKey, remoteConfig)));
        } catch (JSONException e) {
            map = Optional.empty();
        }
        String subtitleFormat = Config.getString(ConfigKey.ABOUT_SUBTITLE_HTML, AudioCapabilities.getInstance());
        try {
            format = String.format(subtitleFormat, "2023.06.28", map.map(new SwitchFunction2(25)).filter(new ValuePredicate(7)).orElse("#"), map.map(new SwitchFunction2(26)).filter(new ValuePredicate(8)).orElse("?"));
        } catch (IllegalFormatException e) {
            return null;
        }
        // Below API 24 the one-argument Html.fromHtml is used, since the overload with flags does
        // not exist there.
        if (Build.VERSION.SDK_INT >= 24) {
            return HtmlCompat.fromHtml(format, 63);
        }
        return Html.fromHtml(format);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_about, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        super.onDestroyView();
        ((AppCompatImageView) Objects.requireNonNull(this.logoView)).setOutlineProvider(null);
        this.logoView = null;
        ViewCompat.setOnApplyWindowInsetsListener((NestedScrollView) Objects.requireNonNull(this.scrollView), null);
        this.scrollView = null;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        this.scrollView = (NestedScrollView) ViewCompat.requireViewById(view, R.id.scrollView);
        this.logoView = (AppCompatImageView) ViewCompat.requireViewById(view, R.id.logo);
        AppCompatTextView subtitleView = (AppCompatTextView) ViewCompat.requireViewById(view, R.id.subtitle);
        AppCompatTextView bodyView = (AppCompatTextView) ViewCompat.requireViewById(view, R.id.body);
        // Content may draw into the padding area instead of being clipped at its edge.
        this.scrollView.setClipToPadding(false);
        ViewCompat.setOnApplyWindowInsetsListener(this.scrollView, new SwitchListener(0));
        // A new animator is loaded on each view creation and targeted at the logo before it
        // starts.
        Animator a = AnimatorInflater.loadAnimator(requireContext(), R.animator.logo);
        a.setTarget(this.logoView);
        a.start();
        final MovementMethod movementMethod = LinkMovementMethod.getInstance();
        // Applies the consumer to both text views together with the link movement method, which is
        // what makes tapped links respond.
        Stream.of(new AppCompatTextView[]{subtitleView, bodyView}).forEach(new DispatchConsumer(1, movementMethod));
        subtitleView.setText(buildSubtitle());
        // The body template falls back to "?" when the mapping or the filter rejects it.
        String str = (String) Optional.of(Config.getString(ConfigKey.ABOUT_BODY_HTML, AudioCapabilities.getInstance())).map(new SwitchFunction2(24)).filter(new ValuePredicate(6)).orElse("?");
        Spanned bodyText;
        if (Build.VERSION.SDK_INT >= 24) {
            bodyText = HtmlCompat.fromHtml(str, 0);
        } else {
            bodyText = Html.fromHtml(str);
        }
        bodyView.setText(bodyText);
        Stream.of(new AppCompatTextView[]{bodyView, subtitleView}).forEach(new ActionConsumer(3));
    }
}
