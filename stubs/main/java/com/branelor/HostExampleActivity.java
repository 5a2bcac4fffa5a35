package com.branelor;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.branelor.modules.scmicroblog.ModuleDelegate;

/**
 * Host example: does the app-builder platform's part. It asks the module for the "microblog" page
 * and shows the fragment that the answer names, with its arguments.
 */
public class HostExampleActivity extends SCBaseActivity {
    public static final String PAGE_ID = "microblog-page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FragmentInfo info = new ModuleDelegate().getPageFragmentInfo(this, new PageRequest("microblog", PAGE_ID));
            Fragment page = Fragment.instantiate(this, info.getFragmentClassName(), info.getArguments());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        }
    }
}
