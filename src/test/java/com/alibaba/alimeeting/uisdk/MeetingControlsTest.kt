/*
 * Exercises the controls of a joined meeting screen. It covers my audio and video buttons; the
 * participant panel with its per-row mute, remove, mute-all and invite actions; which participant
 * holds the main view; and the hang-up and more menus. It also covers the immersive and
 * full-screen modes. Each test launches the screen, adds remote participants with join or straight
 * view-model client events, and runs queued and timed work with idle. It then checks views, client
 * flags and the device manager. Who may mute, remove or end the meeting depends on config flags
 * and on the master flag, which becomeMaster sets.
 */
package com.alibaba.alimeeting.uisdk

import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.alibaba.alimeeting.uisdk.model.Participant
import com.aliwork.meeting.api.device.AMSDKDeviceManager
import com.aliwork.meeting.api.device.AMSDKMediaDevice
import com.aliwork.meeting.api.device.AMSDKMediaDeviceTransportType
import com.aliwork.meeting.api.member.AMSDKClientListEvent
import com.aliwork.meeting.api.member.AMSDKClientType
import com.aliwork.meeting.api.member.AMSDKMeetingClientImpl
import com.aliwork.meeting.api.member.AMSDKStatusEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeetingControlsTest {

    @After
    fun tearDown() = resetHost()

    /** Makes me the meeting's master, as the server reports it. */
    private fun MeetingSessionActivity.becomeMaster() {
        // Flips the flag on my client, then raises an audio status event, so the screen picks up
        // the change through the same status callback the SDK uses.
        me.master = true
        vm.onClientStatusChange(me, AMSDKStatusEvent.STATUS_AUDIO)
        idle()
    }

    @Test
    fun myAudioAndVideoButtonsMuteAndUnmuteMe() {
        val activity = launch(config().builder()).get()
        // The first tap mutes me, and the button turns to its cancel-mute label in the
        // not-activated state; the second tap reverses both.
        activity.click(R.id.tvAudio)
        assertFalse(activity.me.audioOn)
        assertEquals(activity.getString(R.string.meeting_cancel_mute), activity.text(R.id.tvAudio))
        assertFalse(activity.findViewById<View>(R.id.tvAudio).isActivated)
        activity.click(R.id.tvAudio)
        assertTrue(activity.me.audioOn)
        assertEquals(activity.getString(R.string.meeting_mute), activity.text(R.id.tvAudio))

        // Turning video off must also disable the camera in the device manager, not just clear the
        // flag on my client.
        activity.click(R.id.tvVideo)
        assertFalse(activity.me.videoOn)
        assertFalse(AMSDKDeviceManager.getManager(activity).cameraEnabled)
        assertEquals(activity.getString(R.string.meeting_open_video), activity.text(R.id.tvVideo))
        activity.click(R.id.tvVideo)
        assertTrue(activity.me.videoOn)
        assertTrue(AMSDKDeviceManager.getManager(activity).cameraEnabled)
    }

    private fun FragmentActivity.panelRows(): List<View> {
        // Opens the participants panel when it is not open yet, then returns the rows of its list.
        if (!has(OverallParticipantsFragment::class.java)) click(R.id.tvParticipant)
        return rows(R.id.rcv)
    }

    @Test
    fun panelListsPublisherFirstWithoutScreenSharesAndShowsAudioState() {
        val activity = launch(config().builder()).get()
        // As master, my row carries the sponsor suffix after my name.
        activity.becomeMaster()
        activity.join("r1", "Bob") { audioOn = false; attributes["groupName"] = "Ops" }
        // A null name falls back to the participant placeholder, and the screen-share client
        // joined next must get no row at all.
        activity.join("r2", null) { talking = true }
        activity.join("r3", "Dan")
        activity.join("r4", "Screen") { clientType = AMSDKClientType.TYPE_SCREEN_SHARE }
        val rows = activity.panelRows()
        val sponsor = activity.getString(R.string.meeting_suffix_sponsor)
        val placeholder = activity.getString(R.string.meeting_participant)
        // Names are compared sorted because only the publisher's position is fixed; it must be row
        // 0.
        assertEquals(listOf(placeholder + sponsor, "Bob", placeholder, "Dan").sorted(), rows.map { it.text(R.id.txtName) }.sorted())
        assertEquals(placeholder + sponsor, rows[0].text(R.id.txtName))
        val bob = rows.first { it.text(R.id.txtName) == "Bob" }
        assertEquals("Ops", bob.text(R.id.txtInfo))
        assertTrue(bob.findViewById<ImageView>(R.id.imgAvatar).drawable != null)

        // For a row: the mute icon's visibility, its activated state (audio on), and the talking
        // icon's visibility.
        fun audio(row: View) = Triple(row.findViewById<View>(R.id.imgAudio).visibility,
            row.findViewById<View>(R.id.imgAudio).isActivated, row.findViewById<View>(R.id.imgAudioTalking).visibility)
        // Muted Bob: the icon is shown and not activated. Dan, with audio on and silent: the icon
        // is shown and activated. The nameless talker: the plain icon is hidden and the talking
        // icon is shown.
        assertEquals(Triple(View.VISIBLE, false, View.INVISIBLE), audio(bob))
        assertEquals(Triple(View.VISIBLE, true, View.INVISIBLE), audio(rows.first { it.text(R.id.txtName) == "Dan" }))
        assertEquals(Triple(View.INVISIBLE, true, View.VISIBLE), audio(rows.first { it.text(R.id.txtName) == placeholder }))

        // tvClose closes the panel again.
        activity.click(R.id.tvClose)
        assertFalse(activity.has(OverallParticipantsFragment::class.java))
    }

    private fun FragmentActivity.row(name: String) = panelRows().first { it.text(R.id.txtName) == name }

    @Test
    fun rowAudioMutesWhereTheRulesAllowElseExplains() {
        val anyone = launch(config().builder()).get()
        // With the default config, anyone may mute and unmute another participant from their row.
        val bob = anyone.join("r1", "Bob")
        anyone.row("Bob").findViewById<View>(R.id.imgAudio).performClick()
        idle()
        assertFalse(bob.audioOn)
        anyone.row("Bob").findViewById<View>(R.id.imgAudio).performClick()
        idle()
        assertTrue(bob.audioOn)

        val masterOnly = launch(config().onlyMasterCanMuteAudio(true).builder()).get()
        val carol = masterOnly.join("r2", "Carol")
        // The talking icon also takes taps. A non-master gets the can-not-mute tip, and Carol
        // keeps her audio.
        masterOnly.row("Carol").findViewById<View>(R.id.imgAudioTalking).performClick()
        idle()
        assertTrue(carol.audioOn)
        assertEquals(masterOnly.getString(R.string.meeting_can_not_mute_audio_tips), ShadowToast.getTextOfLatestToast())
        masterOnly.becomeMaster()
        masterOnly.row("Carol").findViewById<View>(R.id.imgAudio).performClick()
        idle()
        assertFalse(carol.audioOn)

        val guestMeeting = launch(config().builder()).get()
        // An INIT client list event sets the list directly, so that the publisher, me, has a null
        // user id, which marks me as a guest.
        val guest = AMSDKMeetingClientImpl(guestMeeting.vm, "g", null, "Guest").apply { publisher = true }
        val dave = AMSDKMeetingClientImpl(guestMeeting.vm, "r3", "user-3", "Dave")
        guestMeeting.vm.onClientListChange(listOf(guest, dave), AMSDKClientListEvent.EVENT_INIT)
        idle()
        // As a guest, the tap leaves Dave's audio on, and the remove icon on his row stays hidden.
        guestMeeting.row("Dave").findViewById<View>(R.id.imgAudio).performClick()
        idle()
        assertTrue(dave.audioOn)
        assertEquals(View.INVISIBLE, guestMeeting.row("Dave").findViewById<View>(R.id.imgRemove).visibility)
    }

    @Test
    fun removeConfirmsThenHangsUpTheParticipantOrLeavesForMe() {
        val activity = launch(config(rateLink = "https://rate.example/2").builder()).get()
        val bob = activity.join("r1", "Bob")
        activity.row("Bob").findViewById<View>(R.id.imgRemove).performClick()
        idle()
        clickPositive()
        assertFalse(bob.online)
        assertEquals(listOf(activity.getString(R.string.meeting_participant)), activity.names(activity.vm.stagingList.value))
        assertEquals(1, activity.panelRows().size)

        // Row 0 is my own. Removing myself leaves the meeting without finishing it in the manager.
        // It closes the screen and, with a rate link set, starts RatingActivity.
        activity.panelRows()[0].findViewById<View>(R.id.imgRemove).performClick()
        idle()
        clickPositive()
        assertFalse(activity.me.online)
        assertFalse(activity.manager.finished)
        assertTrue(activity.isFinishing)
        assertEquals(RatingActivity::class.java.name, shadowOf(app()).nextStartedActivity.component!!.className)
    }

    @Test
    fun muteAllFlipsToCancelAndShowsOnlyForTheMasterWhenOnlyMasterMutes() {
        val activity = launch(config().builder()).get()
        val others = listOf(activity.join("r1", "Bob"), activity.join("r2", "Carol"))
        activity.panelRows()
        // Mute-all mutes every other participant but not me, and its label flips to the cancel
        // text; the next tap unmutes them all.
        activity.click(R.id.tvMuteAll)
        assertTrue(others.none { it.audioOn })
        assertTrue(activity.me.audioOn)
        assertEquals(activity.getString(R.string.meeting_cancel_mute_all), activity.text(R.id.tvMuteAll))
        activity.click(R.id.tvMuteAll)
        assertTrue(others.all { it.audioOn })
        assertEquals(activity.getString(R.string.meeting_mute_all), activity.text(R.id.tvMuteAll))

        val masterOnly = launch(config().onlyMasterCanMuteAudio(true).builder()).get()
        masterOnly.panelRows()
        assertEquals(View.INVISIBLE, masterOnly.findViewById<View>(R.id.tvMuteAll).visibility)
        masterOnly.click(R.id.tvClose)
        masterOnly.becomeMaster()
        masterOnly.panelRows()
        assertEquals(View.VISIBLE, masterOnly.findViewById<View>(R.id.tvMuteAll).visibility)
    }

    @Test
    fun inviteNeedsAControllerAndDropsASecondTapWithin500Ms() {
        val hidden = launch(config().builder()).get()
        hidden.panelRows()
        // With no UI controller set, the invite button is hidden.
        assertEquals(View.INVISIBLE, hidden.findViewById<View>(R.id.btnInvite).visibility)

        val briefs = mutableListOf<AliMeetingBrief>()
        AliMeetingUIManager.uiController = object : AliMeetingUIManager.AliMeetingUiController {
            override fun onInviteAction(view: View, activity: FragmentActivity, brief: AliMeetingBrief) {
                briefs += brief
            }
        }
        val activity = launch(config("424242").builder()).get()
        activity.join("r1", "Bob", userId = "user-2")
        // This participant has no user id, so it must not appear in the brief's allUserIds.
        activity.join("r2", "Guest", userId = null)
        activity.panelRows()
        activity.click(R.id.btnInvite)
        // Two taps with no time passing between them: the second falls within 500 ms and is
        // dropped, so exactly one brief arrives.
        activity.click(R.id.btnInvite)
        assertEquals(1, briefs.size)
        assertEquals("user-1", briefs[0].userId)
        assertEquals("424242", briefs[0].meetingCode)
        // allUserIds holds my id and Bob's, while the guest with a null user id is left out.
        assertEquals(setOf("user-1", "user-2"), briefs[0].allUserIds.toSet())
    }

    /**
     * The main speaker holder keeps the Participant it shows in its view tag.
     */
    private fun MeetingSessionActivity.mainSpeakerHolderTag() = findViewById<View>(R.id.mainSpeakerVideoHolder).tag as Participant?

    @Test
    fun focusFollowsTilesMainSpeakerEventsAndScreenShares() {
        val activity = launch(config().builder()).get()
        val bob = activity.join("r1", "Bob")
        val carol = activity.join("r2", "Carol")
        val strip = activity.rows(R.id.rcvSecondaryWindows)
        // Tapping Bob's tile in the strip makes him the main speaker, turns on his HD video and
        // takes his tile out of the strip.
        strip.first { it.text(R.id.txtVideoOnParticipantName) == "Bob" }.findViewById<View>(R.id.container).performClick()
        idle()
        assertEquals("Bob", activity.text(R.id.txtMainSpeakerName))
        assertEquals(bob.uuid, activity.mainSpeakerHolderTag()!!.uuid)
        assertTrue(bob.hdVideo)
        assertFalse(activity.rows(R.id.rcvSecondaryWindows).any { it.text(R.id.txtVideoOnParticipantName) == "Bob" })

        // A main-speaker status event for Carol moves the main view to her.
        carol.mainSpeaker = true
        activity.vm.onClientStatusChange(carol, AMSDKStatusEvent.STATUS_MAIN_SPEAKER)
        idle()
        assertEquals("Carol", activity.text(R.id.txtMainSpeakerName))

        // A main-speaker event for me, without my flag set, leaves the main view on Carol.
        activity.vm.onClientStatusChange(activity.me, AMSDKStatusEvent.STATUS_MAIN_SPEAKER)
        idle()
        assertEquals("Carol", activity.text(R.id.txtMainSpeakerName))

        // A joining screen share takes the main view at once, even with its video off, and the
        // video-off notice names it.
        val share = activity.join("r3", "Eve") { clientType = AMSDKClientType.TYPE_SCREEN_SHARE; videoOn = false }
        assertEquals(share.uuid, activity.mainSpeakerHolderTag()!!.uuid)
        assertEquals(activity.getString(R.string.meeting_video_off_with_user, "Eve"), activity.text(R.id.videoOffDesc))
    }

    @Test
    fun hangUpLetsTheMasterLeaveOrEndAndOthersConfirmLeaving() {
        val ending = launch(config(rateLink = "https://rate.example/3").builder()).get()
        ending.becomeMaster()
        // As master, hang-up offers a list of choices. Item 1 ends the meeting, finishing it in
        // the manager, and starts rating with the link in the loadUrl extra.
        ending.click(R.id.imgHangUp)
        chooseItem(1)
        clickPositive()
        assertTrue(ending.manager.finished)
        assertTrue(ending.isFinishing)
        assertEquals("https://rate.example/3", shadowOf(app()).nextStartedActivity.getStringExtra("loadUrl"))

        val leaving = launch(config().builder()).get()
        leaving.becomeMaster()
        leaving.click(R.id.imgHangUp)
        chooseItem(0)
        clickPositive()
        assertFalse(leaving.manager.finished)
        assertFalse(leaving.me.online)
        assertTrue(leaving.isFinishing)

        val guest = launch(config().builder()).get()
        // A non-master gets a plain leave confirmation, and leaving does not finish the meeting.
        guest.click(R.id.imgHangUp)
        clickPositive()
        assertFalse(guest.manager.finished)
        assertTrue(guest.isFinishing)
    }

    @Test
    fun moreSwitchesSpeakerByTheCurrentOutputAndTheCamera() {
        // With the speaker off by default, the receiver-output toast shows at launch. Item 0 under
        // more toggles the speaker on, then off again.
        val activity = launch(config().openSpeakerDefault(false).builder()).get()
        assertEquals(activity.getString(R.string.meeting_audio_output_switch_to_receiver), ShadowToast.getTextOfLatestToast())
        activity.click(R.id.tvMore)
        chooseItem(0)
        assertTrue(AMSDKDeviceManager.getManager(activity).isSpeakerEnabled)
        assertEquals(activity.getString(R.string.meeting_audio_output_switch_to_speaker), ShadowToast.getTextOfLatestToast())
        activity.click(R.id.tvMore)
        chooseItem(0)
        assertFalse(AMSDKDeviceManager.getManager(activity).isSpeakerEnabled)

        val front = AMSDKDeviceManager.getManager(activity).frontCamera
        activity.click(R.id.tvMore)
        // Item 1 flips between the front and back camera.
        chooseItem(1)
        assertEquals(!front, AMSDKDeviceManager.getManager(activity).frontCamera)

        // Output device callbacks toast the new route: bluetooth gets its own text, and a USB
        // device gets the headphones text.
        activity.vm.onAudioOutputDeviceChanged(AMSDKMediaDevice(AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BLUETOOTH))
        idle()
        assertEquals(activity.getString(R.string.meeting_audio_output_switch_to_bluetooth), ShadowToast.getTextOfLatestToast())
        activity.vm.onAudioOutputDeviceChanged(AMSDKMediaDevice(AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_USB))
        idle()
        assertEquals(activity.getString(R.string.meeting_audio_output_switch_to_headphones), ShadowToast.getTextOfLatestToast())
    }

    private fun MeetingSessionActivity.offset(id: Int) = findViewById<View>(id).translationY

    @Test
    fun rootTapsToggleImmersiveModeAndTenQuietSecondsTurnItOn() {
        val activity = launch(config().builder()).get()
        // Heights are read after layout; the immersive offsets are expected to equal them exactly.
        val header = activity.findViewById<View>(R.id.header).height.toFloat()
        val bottom = activity.findViewById<View>(R.id.bottomTabContainer).height.toFloat()
        assertTrue(header > 0 && bottom > 0)
        // A root tap, after a second, shifts the header up by its own height and pushes the bottom
        // bar and the strip down by the bottom bar's height.
        activity.click(R.id.rootLayout)
        idle(1)
        assertEquals(-header, activity.offset(R.id.header))
        assertEquals(bottom, activity.offset(R.id.bottomTabContainer))
        assertEquals(bottom, activity.offset(R.id.rcvSecondaryWindows))
        // A second tap brings the header back to 0.
        activity.click(R.id.rootLayout)
        idle(1)
        assertEquals(0f, activity.offset(R.id.header))

        // Trace of the quiet timer: 6 s pass, then a touch restarts the count. Another 6 s is
        // under ten, so the bars stay. 5 s more makes 11 s since the touch, past ten, so immersive
        // mode turns on.
        idle(6)
        val now = android.os.SystemClock.uptimeMillis()
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        idle(6)
        assertEquals(0f, activity.offset(R.id.header))
        idle(5)
        assertEquals(-header, activity.offset(R.id.header))
    }

    @Test
    fun fullScreenHandleShowsInImmersiveModeAndHidesTheStrip() {
        val activity = launch(config().builder()).get()
        val handle = activity.findViewById<View>(R.id.imgFullScreenHandle)
        // The full-screen handle stays gone until immersive mode is on.
        assertEquals(View.GONE, handle.visibility)
        activity.click(R.id.rootLayout)
        assertEquals(View.VISIBLE, handle.visibility)
        // Activating the handle hides the strip. A root tap after that still leaves the header
        // hidden.
        activity.click(R.id.imgFullScreenHandle)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.rcvSecondaryWindows).visibility)
        assertTrue(handle.isActivated)
        activity.click(R.id.rootLayout)
        idle(1)
        assertEquals(-activity.findViewById<View>(R.id.header).height.toFloat(), activity.offset(R.id.header))

        // With the handle disabled, it stays gone in immersive mode, and tapping it leaves the
        // strip shown.
        val noHandle = launch(config().enableFullScreenHanlde(false).builder()).get()
        noHandle.click(R.id.rootLayout)
        assertEquals(View.GONE, noHandle.findViewById<View>(R.id.imgFullScreenHandle).visibility)
        noHandle.click(R.id.imgFullScreenHandle)
        assertEquals(View.VISIBLE, noHandle.findViewById<View>(R.id.rcvSecondaryWindows).visibility)
    }
}
