package com.alibaba.alimeeting.uisdk.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Watches the system dialogs being closed by the Home key (a press) or the recent-apps key (a long
 * press) and tells the listener, between start and release.
 */
class HomeWatcher {

    interface OnHomePressedListener {
        fun onHomePressed()
        fun onHomeLongPressed()
    }

    private var context: Context? = null

    private var listener: OnHomePressedListener? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getStringExtra("reason")) {
                "homekey" -> listener?.onHomePressed()
                "recentapps" -> listener?.onHomeLongPressed()
            }
        }
    }

    fun start(context: Context, listener: OnHomePressedListener) {
        release()
        this.context = context
        this.listener = listener
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    /**
     * Does nothing when not started.
     */
    fun release() {
        context?.unregisterReceiver(receiver)
        context = null
        listener = null
    }
}
