package com.alibaba.alimeeting.uisdk.common;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The topmost BaseFragment gets the back press first; the default handling runs only when it
     * reports the press as not handled, or when there is no such fragment.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof BaseFragment) {
                if (((BaseFragment) fragments.get(i)).onBackPressed()) {
                    return;
                }
                break;
            }
        }
        super.onBackPressed();
    }
}
