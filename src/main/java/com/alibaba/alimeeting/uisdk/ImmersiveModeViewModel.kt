/*
 * Holds two linked display flags and a timer. The setters block leaving immersive mode while full
 * screen is on, and entering full screen unless immersive mode is on. Both flags start null, and
 * the guards only match explicit true or false, so the first switch always goes through.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.CountDownTimer

class ImmersiveModeViewModel : ViewModel() {

    val isImmersiveMode: LiveData<Boolean>
        get() = immersiveMode

    val isFullScreenMode: LiveData<Boolean>
        get() = fullScreen

    fun switchImmersiveMode() {
        immersiveMode.value = !(immersiveMode.value ?: false)
    }

    fun switchFullScreen() {
        fullScreen.value = !(fullScreen.value ?: false)
    }

    /**
     * Cancelling first makes each call restart the full 10 seconds rather than stack a second
     * timer.
     */
    fun restartImmersiveCountDown() {
        immersiveCountDownTimer.cancel()
        immersiveCountDownTimer.start()
    }

    //全屏的时候沉浸模式无法关闭
    private val immersiveMode: MutableLiveData<Boolean> = object : MutableLiveData<Boolean>() {
        override fun setValue(value: Boolean?) {
            if (fullScreen.value == true && value == false) return
            super.setValue(value)
        }
    }

    //非沉浸模式的时候无法进入全屏
    private val fullScreen = object : MutableLiveData<Boolean>() {
        override fun setValue(value: Boolean?) {
            if (immersiveMode.value == false && value == true) return
            super.setValue(value)
        }
    }

    /**
     * Runs for 10000 ms and then turns immersive mode on; the 1000 ms ticks do nothing.
     */
    private val immersiveCountDownTimer = object : CountDownTimer(10000, 1000) {
        override fun onFinish() {
            immersiveMode.value = true
        }

        override fun onTick(millisUntilFinished: Long) {
        }
    }
}
