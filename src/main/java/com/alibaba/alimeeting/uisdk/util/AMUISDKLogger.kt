/*
 * Sends Android log messages under tags prefixed with "AliMeetingUI_", each prefixed with the
 * caller-supplied parent object's hash code. The debuggable check sets the enable flag once, when
 * the object is first used, and every log method writes only while that flag is true.
 */
package com.alibaba.alimeeting.uisdk.util

import android.content.pm.ApplicationInfo
import android.util.Log

import com.alibaba.alimeeting.uisdk.AliMeetingUIManager

import kotlin.jvm.JvmStatic

object AMUISDKLogger {

    @JvmStatic
    var enable = false

    /**
     * The init runs on first access, so if appContext is still null then, enable stays false until
     * set directly.
     */
    init {
        enable = debuggable()
    }

    fun debuggable(): Boolean =
        try {
            (0 != (AliMeetingUIManager.appContext?.applicationInfo?.flags?.and(
                ApplicationInfo.FLAG_DEBUGGABLE
            ) ?: 0))
        } catch (e: Exception) {
            false
        }

    @JvmStatic
    fun v(parent: Any?, tag: String, any: Any?) {
        if (enable)
            Log.v("AliMeetingUI_$tag", any.toMessage(parent))
    }

    @JvmStatic
    fun i(parent: Any?, tag: String, any: Any?) {
        if (enable)
            Log.i("AliMeetingUI_$tag", any.toMessage(parent))
    }

    @JvmStatic
    fun d(parent: Any?, tag: String, any: Any?) {
        if (enable)
            Log.d("AliMeetingUI_$tag", any.toMessage(parent))
    }

    @JvmStatic
    fun w(parent: Any?, tag: String, any: Any?) {
        if (enable)
            Log.w("AliMeetingUI_$tag", any.toMessage(parent))
    }

    @JvmStatic
    fun e(parent: Any?, tag: String, any: Any?, t: Throwable? = null) {
        if (enable)
            Log.e("AliMeetingUI_$tag", any.toMessage(parent), t)
    }

    /**
     * Kotlin's nullable hashCode gives 0 for null, so a null parent with message "x" yields "[0]
     * x".
     */
    private fun Any?.toMessage(parent: Any?): String = "[${parent.hashCode()}] $this"

}
