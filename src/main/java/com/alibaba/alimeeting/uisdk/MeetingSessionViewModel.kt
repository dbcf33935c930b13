package com.alibaba.alimeeting.uisdk

/**
 * Hours wrap at 24: 90061 seconds gives "01:01:01".
 */
internal fun convertSecondsToHhMmSs(seconds: Long): String {
    val s: Long = seconds % 60
    val m: Long = seconds / 60 % 60
    val h: Long = seconds / (60 * 60) % 24
    return String.format("%02d:%02d:%02d", h, m, s)
}
