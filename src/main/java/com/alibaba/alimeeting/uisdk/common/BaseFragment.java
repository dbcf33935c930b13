package com.alibaba.alimeeting.uisdk.common;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    // this result means if this back or special operator is handled
    public boolean onBackPressed() {
        // Default reports the back press as not handled; subclasses return true when they consume
        // it.
        return false;
    }
}
