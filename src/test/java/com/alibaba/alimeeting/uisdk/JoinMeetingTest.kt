package com.alibaba.alimeeting.uisdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JoinMeetingTest {

    @Test
    fun joinShowsTheJoinedScreen() {
        val activity = launch(config("987654321").builder()).get()
        assertTrue(activity.supportFragmentManager.fragments.none { it is MeetingLoadingFragment })
        assertEquals("987654321", activity.text(R.id.tvMeetingCode))
        assertEquals(activity.getString(R.string.meeting_participant_publisher), activity.text(R.id.txtMainSpeakerName))
    }
}
