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

        final Toolbar toolbar = i0.a_2.c(this, R.id.toolbar);
        F().z(toolbar);

        // Enable the back button
        final j.a_2 actionBar = G();
        if (actionBar != null)
            actionBar.n(true);
    }
}
