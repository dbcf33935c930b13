/*
 * Adds a fragment to an activity from any thread, doing nothing when either is null, the activity
 * is finishing or the fragment is already added.
 */
package com.alibaba.alimeeting.uisdk.dialogs

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.text.TextUtils

fun safeShowFragment(activity: FragmentActivity?, fragment: Fragment?, tag: String) {
    if (activity == null || fragment == null) {
        return
    }
    // An empty tag becomes e.g. "fragment_ConfirmDialogFragment".
    val showTag = if (TextUtils.isEmpty(tag)) "fragment_${fragment.javaClass.simpleName}" else tag
    // Off the main thread, the checks run later on the UI thread.
    if (Looper.myLooper() != Looper.getMainLooper()) {
        activity.runOnUiThread {
            if (!activity.isFinishing && !fragment.isAdded) {
                activity.supportFragmentManager.beginTransaction().let { ft ->
                    ft.add(fragment, showTag)
                    // Unlike commit, this does not throw after the activity saved its state.
                    ft.commitAllowingStateLoss()
                }
            }
        }
    } else {
        if (!activity.isFinishing && !fragment.isAdded) {
            activity.supportFragmentManager.beginTransaction().let { ft ->
                ft.add(fragment, showTag)
                ft.commitAllowingStateLoss()
            }
        }
    }
}
