/*
 * Finished screen that shows the kicked-out message as its reason.
 */
package com.alibaba.alimeeting.uisdk

class MeetingCancelledFragment : MeetingFinishedFragment() {

    override fun finishReason(): String {
        return getString(R.string.meeting_message_kicked_out)
    }
}
