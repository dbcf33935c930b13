/*
 * Drives the meeting screen under Robolectric from launch to the joined state. It checks how the
 * join config, the data source's detail and user-info lookups, and the camera and microphone
 * permission flow decide whether the screen joins, shows an error page or closes. Each test builds
 * the screen with launch, often from config(), and adds remote participants with join. It then
 * runs queued and timed main-thread work with idle and asserts on views, toasts, the view model
 * and started intents. resetHost runs after every test, because several tests assign
 * AliMeetingUIManager.meetingDataSource.
 */
package com.alibaba.alimeeting.uisdk

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.alibaba.alimeeting.uisdk.dialogs.ConfirmDialogFragment
import com.alibaba.alimeeting.uisdk.permission.DevicePermissionActivity
import com.alibaba.alimeeting.uisdk.permission.DevicePermissionCenter.Companion.REQUEST_CODE_MEETING
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class JoinMeetingTest {

    /**
     * Runs after every test, failing ones included, so that a data source assigned by one test is
     * not left for the next to find.
     */
    @After
    fun tearDown() = resetHost()

    @Test
    fun joinShowsTheJoinedScreenAndCountsTime() {
        // With muteAudioDefault(true) the audio button must already offer its cancel-mute label at
        // launch, and the loading fragment must be gone once launch returns.
        val activity = launch(config("987654321").muteAudioDefault(true).builder()).get()
        assertFalse(activity.has(MeetingLoadingFragment::class.java))
        assertEquals("987654321", activity.text(R.id.tvMeetingCode))
        assertEquals("00:00:00", activity.text(R.id.tvElapsedTime))
        assertEquals(activity.getString(R.string.meeting_participant_publisher), activity.text(R.id.txtMainSpeakerName))
        assertEquals(activity.getString(R.string.meeting_cancel_mute), activity.text(R.id.tvAudio))
        assertEquals(activity.getString(R.string.meeting_video), activity.text(R.id.tvVideo))
        // idle(65) moves the clock 65 seconds; 65 s is 1 minute and 5 seconds, so the elapsed time
        // reads 00:01:05.
        idle(65)
        assertEquals("00:01:05", activity.text(R.id.tvElapsedTime))
    }

    @Test
    fun joinWithoutDetailsOrDataSourceThrowsAndLaunchesNothing() {
        // Only a user id and a meeting code, with no detail config and no data source set, so
        // joinMeeting has no way to get the meeting details.
        val noDetails = AliMeetingJoinConfig.Builder().userId("user-1").meetingCode("1").builder()
        try {
            AliMeetingUIManager.joinMeeting(app(), noDetails)
            // Reached only if joinMeeting returns normally; the expected AliMeetingException is
            // caught by the empty catch below.
            throw AssertionError("joined without details")
        } catch (expected: AliMeetingException) {
        }
        // The failed join must not have started any activity.
        assertNull(shadowOf(app()).nextStartedActivity)
    }

    @Test
    fun detailsComeFromTheDataSourceAndStayInTheConfig() {
        val asked = mutableListOf<String>()
        AliMeetingUIManager.meetingDataSource = object : AliMeetingUIManager.AliMeetingDataSource {
            override fun getDetailInfo(userId: String, meetingCode: String): Single<AliMeetingDetailConfig> {
                // Records every lookup so the test can prove there was exactly one call, made with
                // the builder's user id and code.
                asked += "$userId/$meetingCode"
                return Single.just(AliMeetingDetailConfig("app", "token", "domain", meetingCode, "uuid", "member-9"))
            }
        }
        val activity = launch(AliMeetingJoinConfig.Builder().userId("user-7").meetingCode("555").builder()).get()
        assertEquals(listOf("user-7/555"), asked)
        // The member id returned by the lookup must be written back into the join config and also
        // become my own participant uuid.
        assertEquals("member-9", activity.vm.joinMeetingConfig.meetingDetailConfig!!.memberUUID)
        assertEquals("member-9", activity.me.uuid)
        assertFalse(activity.has(MeetingLoadingFragment::class.java))
    }

    private fun failingDetails(error: Throwable) {
        AliMeetingUIManager.meetingDataSource = object : AliMeetingUIManager.AliMeetingDataSource {
            override fun getDetailInfo(userId: String, meetingCode: String) = Single.error<AliMeetingDetailConfig>(error)
        }
    }

    @Test
    fun failedDetailLookupClosesWithToastOrShowsErrorPage() {
        // The two kinds of failure end differently: an AliMeetingException gives the invalid-code
        // toast and closes the screen, while an IOException keeps the screen open on the error
        // page.
        failingDetails(AliMeetingException("no such meeting"))
        val invalid = launch(AliMeetingJoinConfig.Builder().userId("u").meetingCode("000").builder()).get()
        idle()
        assertEquals(invalid.getString(R.string.meeting_code_invalid_toast), ShadowToast.getTextOfLatestToast())
        assertTrue(invalid.isFinishing)

        failingDetails(IOException("offline"))
        val offline = launch(AliMeetingJoinConfig.Builder().userId("u").meetingCode("001").builder()).get()
        assertTrue(offline.has(MeetingErrorFragment::class.java))
        assertFalse(offline.isFinishing)
    }

    @Test
    fun providedUserInfoNamesParticipantsElseTheSdkDoes() {
        AliMeetingUIManager.meetingDataSource = object : AliMeetingUIManager.AliMeetingDataSource {
            // Answers every requested id with a name and a detail built from that id, so each
            // assertion can tell where a label came from.
            override fun getUserInfo(userId: List<String>) = Single.just(userId.associateWith { id ->
                AliMeetingUserInfo(id).apply { displayName = "Name of $id"; detail = "Team of $id"; avatarUrl = null }
            })
        }
        val provided = launch(config().useProvidedUserInfo(true).builder()).get()
        // The participant joins with the SDK name "sdk name"; with provided user info on, the data
        // source's name for user-2 must win over it.
        provided.join("r1", "sdk name", userId = "user-2")
        val remote = provided.vm.stagingList.value!!.first { !it.isPublisher }
        assertEquals("Name of user-2", remote.name)
        assertEquals("Team of user-2", remote.getDetail())
        // My own name is also looked up, keyed by my user id user-1.
        assertEquals("Name of user-1", provided.vm.getMe()!!.name)

        val sdk = launch(config().builder()).get()
        // Without provided user info, the detail line is built from the deptName and jobDesc
        // attributes joined by " - ".
        sdk.join("r2", "Bob") { attributes["deptName"] = "Sales"; attributes["jobDesc"] = "Lead" }
        val bob = sdk.vm.stagingList.value!!.first { !it.isPublisher }
        assertEquals("Bob", bob.name)
        assertEquals("Sales - Lead", bob.getDetail())
    }

    /**
     * Camera and microphone, in the order the permission screen must request them.
     */
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /** The permission screen that the meeting screen started, after it asked the system. */
    private fun permissionScreen(): DevicePermissionActivity {
        val intent = shadowOf(app()).nextStartedActivity
        assertEquals(DevicePermissionActivity::class.java.name, intent.component!!.className)
        // Builds the started screen from that very intent, so it sees the extras the meeting
        // screen put in.
        val screen = Robolectric.buildActivity(DevicePermissionActivity::class.java, intent).setup().get()
        assertEquals(permissions.toList(), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        return screen
    }

    @Test
    fun permissionResultsStartOrCloseTheMeeting() {
        // With grant = false, the meeting screen hands the request over to
        // DevicePermissionActivity, which permissionScreen asserts.
        val granted = launch(config().builder(), grant = false).get()
        permissionScreen().onRequestPermissionsResult(REQUEST_CODE_MEETING, permissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        idle()
        // Both granted: the join goes ahead and my uuid is filled in.
        assertEquals("member-1", granted.me.uuid)

        val denied = launch(config().builder(), grant = false).get()
        // One denial out of the two is enough to close the meeting screen.
        permissionScreen().onRequestPermissionsResult(REQUEST_CODE_MEETING, permissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertTrue(denied.isFinishing)

        val interrupted = launch(config().builder(), grant = false).get()
        // Empty permission and result arrays, which Android delivers when a request is
        // interrupted, also close the screen.
        permissionScreen().onRequestPermissionsResult(REQUEST_CODE_MEETING, emptyArray(), IntArray(0))
        assertTrue(interrupted.isFinishing)
    }

    private fun rationaleButton(activity: MeetingSessionActivity, which: Int): View {
        val dialog = (activity.supportFragmentManager.findFragmentByTag("permission_confirm") as ConfirmDialogFragment).dialog as AlertDialog
        assertEquals(activity.getString(R.string.meeting_permission_reason),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        return dialog.getButton(which)
    }

    @Test
    fun rationaleDialogCancelRejectsAndConfirmAsks() {
        // The camera now needs a rationale, so the meeting screen first shows its confirm dialog
        // tagged permission_confirm.
        shadowOf(app().packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val cancelled = launch(config().builder(), grant = false).get()
        rationaleButton(cancelled, AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(cancelled.isFinishing)

        val confirmed = launch(config().builder(), grant = false).get()
        rationaleButton(confirmed, AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming leads on to the permission screen, which permissionScreen checks, and the
        // meeting screen stays open.
        permissionScreen()
        assertFalse(confirmed.isFinishing)

        // After the activity is recreated, as on rotation, exactly one confirm dialog may exist,
        // and its negative button must still close the screen.
        val rotated = launch(config().builder(), grant = false).recreate()
        idle()
        assertEquals(1, rotated.get().supportFragmentManager.fragments.count { it is ConfirmDialogFragment })
        rationaleButton(rotated.get(), AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(rotated.get().isFinishing)
    }
}
