package com.branelor;

import android.content.Context;

/**
 * Stand-in for the app-builder platform's module base class: the platform asks a module for the
 * fragment of a page.
 */
public abstract class BaseModule {

    public abstract FragmentInfo getPageFragmentInfo(Context context, PageRequest pageRequest);
}
