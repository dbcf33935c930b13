/*
 * Kinds of meeting failure, told apart by cause.
 */
package com.alibaba.alimeeting.uisdk

enum class MeetingError {
    INVALID_MEETING_CODE,
    NETWORK_ERROR,
    UNCONCERNED_ERROR
}
