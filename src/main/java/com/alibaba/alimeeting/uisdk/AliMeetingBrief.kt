package com.alibaba.alimeeting.uisdk

/**
 * @suppress
 */
class AliMeetingBrief(
    val userId: String,
    val meetingCode: String,
    val allUserIds: MutableList<String>
)
