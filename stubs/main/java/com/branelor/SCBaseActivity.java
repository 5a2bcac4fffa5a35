package com.branelor;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the app-builder platform's base activity.
 */
public class SCBaseActivity extends AppCompatActivity {

    /**
     * Shows the back arrow in the action bar.
     */
    protected void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
