/*
 * Helpers shared by the Robolectric tests of the meeting screen. They build a join configuration,
 * act as the host app that grants permissions and starts the session activity, and then run the
 * main looper so posted work finishes before a test asserts. Most actions, such as joining a
 * participant, clicking a view or dialog button, or reading rows, end with idle(), so the screen
 * already shows the change when the call returns. resetHost clears the UI manager's static data
 * source and controller, which would otherwise carry over between tests in one process. Extension
 * properties give tests the activity's view model, its meeting manager (read by reflection) and
 * the local client.
 */
package com.alibaba.alimeeting.uisdk

import android.Manifest
import android.app.Application
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.alimeeting.uisdk.model.Participant
import com.aliwork.meeting.api.AMSDKMeetingManager
import com.aliwork.meeting.api.member.AMSDKMeetingClientImpl
import com.aliwork.meeting.api.member.AMSDKStatusEvent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

fun app(): Application = RuntimeEnvironment.getApplication()

/** Runs the main looper as a device would, idle handlers included (Robolectric runs those only after a message). */
fun idle(seconds: Long = 0) {
    Handler(Looper.getMainLooper()).post {}
    // With the default of 0 seconds this runs only what is due now. A larger value moves the clock
    // forward: idle(5) also runs anything posted with a delay of up to 5 seconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
}

/**
 * The meeting code is used again as the detail's code and inside the meeting UUID, so config("42")
 * gives the UUID "uuid-42". rateLink stays null unless a test passes one.
 */
fun config(code: String = "123456789", token: String = "token", rateLink: String? = null): AliMeetingJoinConfig.Builder =
    AliMeetingJoinConfig.Builder().userId("user-1").meetingCode(code)
        .meetingDetailConfig("app", token, "meeting.example", code, "uuid-$code", "member-1", rateLink)

/** What a host app does: the device grants the two permissions, then joinMeeting and the screen it launched. */
fun launch(config: AliMeetingJoinConfig, grant: Boolean = true): ActivityController<MeetingSessionActivity> {
    // With grant = false the permissions stay ungranted, so a test sees the screen start without
    // them.
    if (grant) shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    AliMeetingUIManager.joinMeeting(app(), config)
    // Robolectric only records the intent that joinMeeting started. The activity is therefore
    // built from that recorded intent, and setup() takes it through create, start and resume.
    val controller = Robolectric.buildActivity(MeetingSessionActivity::class.java, shadowOf(app()).nextStartedActivity).setup()
    // Lets work posted during setup, such as join callbacks, run before the caller looks at the
    // screen.
    idle()
    return controller
}

/** Clears what the process-wide singletons keep between tests. */
fun resetHost() {
    AliMeetingUIManager.meetingDataSource = null
    AliMeetingUIManager.uiController = null
}

val MeetingSessionActivity.vm: MeetingSessionViewModel get() = meetingSessionViewModel

/**
 * Reads the private meetingManager field by reflection. If that field is renamed in
 * MeetingSessionActivity, this fails at run time, not at compile time.
 */
val MeetingSessionActivity.manager: AMSDKMeetingManager
    get() = MeetingSessionActivity::class.java.getDeclaredField("meetingManager").apply { isAccessible = true }
        .get(this) as AMSDKMeetingManager

/**
 * Throws if the view model has no local participant yet, or if its client is of another class.
 * Call it only after the join has been reported.
 */
val MeetingSessionActivity.me: AMSDKMeetingClientImpl get() = vm.getMe()!!.client as AMSDKMeetingClientImpl

fun FragmentActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun FragmentActivity.has(type: Class<*>) = supportFragmentManager.fragments.any { type.isInstance(it) }

/** A remote participant coming online, reported as the server would. */
fun MeetingSessionActivity.join(uuid: String, name: String?, userId: String? = uuid, setUp: AMSDKMeetingClientImpl.() -> Unit = {}) =
    AMSDKMeetingClientImpl(vm, uuid, userId, name).apply(setUp).also {
        vm.onClientStatusChange(it, AMSDKStatusEvent.STATUS_ONLINE)
        idle()
    }

/**
 * A null list counts as empty and gives an empty list of names.
 */
fun MeetingSessionActivity.names(list: List<Participant>?) = list.orEmpty().map { it.getWarpedName(this) }

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

fun clickPositive() {
    (latestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
    idle()
}

/**
 * index is an adapter position. A row that is not laid out has no view holder, and the !! then
 * throws.
 */
fun chooseItem(index: Int) {
    (latestDialog() as MaterialDialog).recyclerView.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    idle()
}

/** The rows a RecyclerView shows once the screen is laid out. */
fun FragmentActivity.rows(recyclerId: Int): List<View> {
    idle()
    val list = findViewById<RecyclerView>(recyclerId)
    // Only attached children are returned, so rows scrolled out of view are missing from the list.
    return (0 until list.childCount).map { list.getChildAt(it) }
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun FragmentActivity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}
