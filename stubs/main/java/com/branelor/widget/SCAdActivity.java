package com.branelor.widget;

import com.branelor.SCBaseActivity;

/**
 * Stand-in for the app-builder platform's ad screen. It shows no ad.
 */
public class SCAdActivity extends SCBaseActivity {

    /**
     * Where the platform sets up its ad views; there are none here.
     */
    protected void initViews() {
    }
}
