/*
 * Handles clicks on settings preferences according to index. Index 0 resets analytics data, and
 * any other index passes the preference store built from the fragment's context to a shared
 * helper.
 */
package app.callbacks2;

import androidx.preference.Preference;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Optional;

import app.callbacks.TaskConsumer;
import measurement.MeasurementClient;
import measurement.ResetAnalyticsDataCall;
import util.OptionalHelper;

public final class PreferenceClickListener2 implements Preference.OnPreferenceClickListener {
	public final SettingsPreferenceFragment fragment;
	public final int index;

	public PreferenceClickListener2(SettingsPreferenceFragment fragment, int index) {
		this.index = index;
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference p) {
		switch (index) {
			case 0:
				// Runs a reset call through the analytics client, then gives the media host, if
				// one is attached, a TaskConsumer(11). A duration of 0 is Snackbar's long
				// constant.
				MeasurementClient client = FirebaseAnalytics.getInstance(fragment.requireContext()).a;
				client.execute(new ResetAnalyticsDataCall(client));
				Optional.ofNullable(fragment.mediaHost).ifPresent(new TaskConsumer(11));
				Snackbar.make(fragment.requireView(), R.string.snackbar_text_analytics_data_reset, 0).show();
				// Returning true marks the click as handled.
				return true;
			default:
				OptionalHelper.process(12, Optional.ofNullable(fragment.getContext())
						.map(new MappingFunction(3)));
				// Returning false lets the preference's own click handling continue. A detached
				// fragment yields an empty Optional here.
				return false;
		}
	}
}
