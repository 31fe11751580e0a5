/*
 * Shows the about screen from its layout, with the layout's toolbar installed as the action bar
 * and an up arrow when an action bar exists.
 */
package com.dalrato.norviren.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrato.norviren.R;

import app.callbacks.ThemedActivity;

public class AboutActivity extends ThemedActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate
        setContentView(R.layout.activity_about);

        // requireViewById throws if the inflated layout has no toolbar, so the layout must define
        // one.
        final Toolbar toolbar = androidx.core.app.ActivityCompat.requireViewById(this, R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);

        // Enable the back button
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
