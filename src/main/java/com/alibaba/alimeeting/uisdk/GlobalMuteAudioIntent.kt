/*
 * Mute command for everyone, with reversed giving the opposite command.
 */
package com.alibaba.alimeeting.uisdk

enum class GlobalMuteAudioIntent {
    MUTE,
    CANCEL_MUTE;

    fun reversed(): GlobalMuteAudioIntent {
        return if (this == MUTE) CANCEL_MUTE else MUTE
    }
}
