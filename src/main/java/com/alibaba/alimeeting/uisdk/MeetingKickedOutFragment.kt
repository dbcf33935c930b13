/*
 * Finished screen whose reason is the kicked-out message resource.
 */
package com.alibaba.alimeeting.uisdk

class MeetingKickedOutFragment : MeetingFinishedFragment() {

    override fun finishReason() = getString(R.string.meeting_message_kicked_out)
}
