/*
 * Audio output routes a device can play meeting sound through.
 */
package com.alibaba.alimeeting.uisdk

enum class AudioDeviceType {
    SPEAKER_PHONE,
    WIRED_HEADSET,
    EARPIECE,
    BLUETOOTH
}
