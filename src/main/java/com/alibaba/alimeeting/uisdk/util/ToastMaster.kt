/*
 * Shows short toasts on the Android main thread from whatever thread calls these functions. Each
 * function observes an already-completed Completable on the main-thread scheduler and creates the
 * toast in doOnComplete, so the toast shows once the main thread processes the completion.
 */
@file:JvmName("ToastMaster")

package com.alibaba.alimeeting.uisdk.util

import android.content.Context
import android.widget.Toast

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

fun showToastMsg(resId: Int, context: Context) {
    Completable.complete().observeOn(AndroidSchedulers.mainThread())
        .doOnComplete { Toast.makeText(context, resId, Toast.LENGTH_SHORT).show() }
        .subscribe(Subscriber.create<Int>())
}

fun showToastMsg(msg: String, context: Context) {
    Completable.complete().observeOn(AndroidSchedulers.mainThread())
        .doOnComplete { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
        .subscribe(Subscriber.create<Int>())
}

/**
 * When e or its message is null, only msg is shown; otherwise the message is appended after a
 * newline, e.g. "Failed\ntimeout".
 */
fun showErrorMsg(msg: String, e: Throwable?, context: Context) {
    Completable.complete().observeOn(AndroidSchedulers.mainThread())
        .doOnComplete {
            val errorMsg = StringBuilder(msg)
            if (e?.message != null) {
                errorMsg.append("\n").append(e.message)
            }
            Toast.makeText(context, errorMsg.toString(), Toast.LENGTH_SHORT).show()
        }
        .subscribe(Subscriber.create<Int>())
}
