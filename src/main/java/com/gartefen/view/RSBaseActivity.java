/*
 * Gives the toolkit's screens a toolbar taken from their layout, coloured with the current
 * affiliate's primary colour, installed as the action bar, with an up arrow that acts like the
 * back key.
 */
package com.gartefen.view;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gartefen.R;

/**
 * A toolkit screen whose layout has a toolbar (R.id.toolbar) in the affiliate's primary colour,
 * with a back arrow.
 */
public class RSBaseActivity extends RSAppCompatActivity {

    protected void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without R.id.toolbar are left unchanged; the layout has to be set first for the
        // lookup to find it.
        if (toolbar == null) {
            return;
        }
        toolbar.setBackgroundColor(RSApplication.getPrimaryColorStd());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void makeToolbarFlat() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Zero elevation removes the toolbar's shadow.
            toolbar.setElevation(0);
        }
    }
}
