/*
 * Follows the meeting screen from loading to its end. It covers back-button handling on each page,
 * each finish code the SDK reports, finishing while in the background or after the screen is
 * destroyed, the buttons on the error and finished pages, join and leave toasts, and muting video
 * on Home. Tests push events straight into the view model through onMeetingFinish and
 * onClientStatusChange, and move the activity through its lifecycle with the Robolectric
 * controller. Queued main-thread work runs with idle before each check.
 */
package com.alibaba.alimeeting.uisdk

import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.aliwork.meeting.api.AMSDKFinishCode
import com.aliwork.meeting.api.member.AMSDKClientType
import com.aliwork.meeting.api.member.AMSDKStatusEvent
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeetingLifecycleTest {

    @After
    fun tearDown() = resetHost()

    @Test
    fun backWhileLoadingFinishesTheMeetingAndCloses() {
        AliMeetingUIManager.meetingDataSource = object : AliMeetingUIManager.AliMeetingDataSource {
            // Single.never keeps the detail lookup pending forever, so the loading page stays up.
            override fun getDetailInfo(userId: String, meetingCode: String) = Single.never<AliMeetingDetailConfig>()
        }
        val activity = launch(AliMeetingJoinConfig.Builder().userId("u").meetingCode("1").builder()).get()
        assertTrue(activity.has(MeetingLoadingFragment::class.java))
        // Back while loading finishes the meeting in the manager and closes the screen.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertTrue(activity.manager.finished)
    }

    @Test
    fun backOnErrorPageDoesNothingAndClosesThePanelElseAsksToLeave() {
        // An empty token leaves the screen on the error page, where back does nothing.
        val failed = launch(config(token = "").builder()).get()
        assertTrue(failed.has(MeetingErrorFragment::class.java))
        failed.onBackPressed()
        idle()
        assertTrue(failed.has(MeetingErrorFragment::class.java))
        assertFalse(failed.isFinishing)

        val joined = launch(config().builder()).get()
        joined.findViewById<android.view.View>(R.id.tvParticipant).performClick()
        idle()
        assertTrue(joined.has(OverallParticipantsFragment::class.java))
        // With the participants panel open, back only closes the panel.
        joined.onBackPressed()
        idle()
        assertFalse(joined.has(OverallParticipantsFragment::class.java))
        assertFalse(joined.isFinishing)

        // With nothing else open, back asks to leave through a dialog carrying the leave-confirm
        // title.
        joined.onBackPressed()
        idle()
        assertEquals(joined.getString(R.string.meeting_leave_confirm_title),
            (latestDialog() as MaterialDialog).titleView.text.toString())
    }

    /**
     * Launches with the given finish-page switch, reports the finish code to the view model, and
     * runs the posted work.
     */
    private fun finishedWith(code: AMSDKFinishCode, showPage: Boolean, rateLink: String? = null): MeetingSessionActivity {
        val activity = launch(config(rateLink = rateLink).showMeetingFinishPage(showPage).builder()).get()
        activity.vm.onMeetingFinish(code, "by the server")
        idle()
        return activity
    }

    @Test
    fun finishCodesLeadToErrorPageFinishedPageToastOrClose() {
        // With the finish page off, signaling and ICE failures show the error page.
        for (code in listOf(AMSDKFinishCode.SIGNALING_ERROR, AMSDKFinishCode.ICE_CONNECT_FAILED, AMSDKFinishCode.SIGNALING_CONNECT_FAILED)) {
            assertTrue(finishedWith(code, false).has(MeetingErrorFragment::class.java))
        }
        // Hanging up myself closes the screen even with the finish page on.
        assertTrue(finishedWith(AMSDKFinishCode.HANGUP_BY_SELF, true).isFinishing)
        assertTrue(finishedWith(AMSDKFinishCode.MEETING_CANCELLED, false).isFinishing)
        // Cancellation closes the screen when the page is off, and shows the cancelled page when
        // it is on.
        assertTrue(finishedWith(AMSDKFinishCode.MEETING_CANCELLED, true).has(MeetingCancelledFragment::class.java))

        // Removal by the server, with the page off, closes the screen with the kicked-out toast.
        val kicked = finishedWith(AMSDKFinishCode.HANGUP_BY_SERVER, false)
        assertTrue(kicked.isFinishing)
        assertEquals(kicked.getString(R.string.meeting_message_kicked_out), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun finishedInTheBackgroundShowsThePageOnReturn() {
        for (code in listOf(AMSDKFinishCode.REMOVED_FROM_MEETING, AMSDKFinishCode.MEETING_CANCELLED)) {
            val controller = launch(config().showMeetingFinishPage(true).builder())
            // After saveInstanceState, fragment transactions may no longer be committed, so the
            // finished page has to wait until the screen is started and resumed again.
            controller.pause().stop().saveInstanceState(android.os.Bundle())
            controller.get().vm.onMeetingFinish(code, "by the server")
            idle()
            controller.start().resume()
            idle()
            // REMOVED_FROM_MEETING gives the kicked-out page; MEETING_CANCELLED gives the
            // cancelled page.
            assertTrue(controller.get().has(if (code == AMSDKFinishCode.MEETING_CANCELLED) MeetingCancelledFragment::class.java else MeetingKickedOutFragment::class.java))
        }
    }

    @Test
    fun aDestroyedScreenNoLongerHearsTheMeeting() {
        val controller = launch(config().builder())
        val vm = controller.get().vm
        // After destroy, the old view model must no longer reach the screen: a finish event shows
        // no toast.
        controller.pause().stop().destroy()
        val toasts = ShadowToast.shownToastCount()
        vm.onMeetingFinish(AMSDKFinishCode.HANGUP_BY_SERVER, "by the server")
        idle()
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun finishedPageShowsTheReasonAndItsCloseFinishesAndOpensRating() {
        // Closing the finished page finishes the meeting and the screen, and passes the rate link
        // to RatingActivity in the loadUrl extra.
        val activity = finishedWith(AMSDKFinishCode.REMOVED_FROM_MEETING, true, rateLink = "https://rate.example/1")
        assertTrue(activity.has(MeetingKickedOutFragment::class.java))
        assertEquals(activity.getString(R.string.meeting_message_kicked_out), activity.text(R.id.txtReason))
        activity.findViewById<android.view.View>(R.id.txtClose).performClick()
        idle()
        assertTrue(activity.manager.finished)
        assertTrue(activity.isFinishing)
        val rating = shadowOf(app()).nextStartedActivity
        assertEquals(RatingActivity::class.java.name, rating.component!!.className)
        assertEquals("https://rate.example/1", rating.getStringExtra("loadUrl"))

        // Without a rate link, closing starts no activity.
        val noRating = finishedWith(AMSDKFinishCode.REMOVED_FROM_MEETING, true)
        noRating.findViewById<android.view.View>(R.id.txtClose).performClick()
        idle()
        assertTrue(noRating.isFinishing)
        assertNull(shadowOf(app()).nextStartedActivity)
    }

    @Test
    fun errorPageRetriesWithTheSameConfigOrCloses() {
        val joinConfig = config(token = "").builder()
        val retried = launch(joinConfig).get()
        // Retry starts the meeting screen again with the very same config object under
        // JOIN_MEETING_CONFIG, and closes this screen.
        retried.findViewById<android.view.View>(R.id.btnRetry).performClick()
        val again: Intent = shadowOf(app()).nextStartedActivity
        assertEquals(MeetingSessionActivity::class.java.name, again.component!!.className)
        assertSame(joinConfig, again.getSerializableExtra("JOIN_MEETING_CONFIG"))
        assertTrue(retried.isFinishing)

        val closed = launch(config(token = "").builder()).get()
        // Close on the error page finishes the meeting in the manager as well as the screen.
        closed.findViewById<android.view.View>(R.id.txtClose).performClick()
        assertTrue(closed.manager.finished)
        assertTrue(closed.isFinishing)
    }

    @Test
    fun participantsJoiningAndLeavingAreToasted() {
        val activity = launch(config().builder()).get()
        val bob = activity.join("r1", "Bob")
        // Each join is toasted by kind: named, nameless, and screen share.
        assertEquals(activity.getString(R.string.meeting_message_participant_joined, "Bob"), ShadowToast.getTextOfLatestToast())
        activity.join("r2", null)
        assertEquals(activity.getString(R.string.meeting_message_participant_no_name_joined), ShadowToast.getTextOfLatestToast())
        activity.join("r3", "Carol") { clientType = AMSDKClientType.TYPE_SCREEN_SHARE }
        assertEquals(activity.getString(R.string.meeting_message_screen_share_joined, "Carol"), ShadowToast.getTextOfLatestToast())

        // Leaving arrives as an online status event and is toasted with Bob's name.
        bob.online = false
        activity.vm.onClientStatusChange(bob, AMSDKStatusEvent.STATUS_ONLINE)
        idle()
        assertEquals(activity.getString(R.string.meeting_message_participant_left, "Bob"), ShadowToast.getTextOfLatestToast())

        val toasts = ShadowToast.shownToastCount()
        // A status change for my own online flag shows no toast.
        activity.vm.onClientStatusChange(activity.me, AMSDKStatusEvent.STATUS_ONLINE)
        idle()
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    private fun pressHome() {
        // Sends the close-system-dialogs broadcast with the homekey reason, the one HomeWatcher
        // turns into onHomePressed.
        app().sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        idle()
    }

    @Test
    fun homeMutesMyVideoAndComingBackRestoresIt() {
        val controller = launch(config().builder())
        val activity = controller.get()
        // Home turns my video off, and a pause followed by a resume turns it back on.
        pressHome()
        assertFalse(activity.me.videoOn)
        controller.pause().resume()
        assertTrue(activity.me.videoOn)
        activity.click(R.id.tvVideo)
        controller.pause().resume()
        assertFalse(activity.me.videoOn)

        // With the camera off by default, Home and a return never turn video on.
        val cameraOff = launch(config().openCameraDefault(false).builder())
        pressHome()
        cameraOff.pause().resume()
        assertFalse(cameraOff.get().me.videoOn)
    }
}
