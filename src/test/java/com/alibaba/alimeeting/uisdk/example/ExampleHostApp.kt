/*
 * Acts as a host app by hand. It builds a join configuration from example.* system properties,
 * with fallbacks, grants camera and microphone, calls joinMeeting, and builds the meeting activity
 * from the recorded intent. It then runs the main looper until the view model reports a join or an
 * error, or the activity finishes. Finally it prints the meeting code, elapsed time, main speaker,
 * audio and video buttons, and each participant in stagingList.
 */
package com.alibaba.alimeeting.uisdk.example

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.alibaba.alimeeting.uisdk.AliMeetingJoinConfig
import com.alibaba.alimeeting.uisdk.AliMeetingUIManager
import com.alibaba.alimeeting.uisdk.MeetingSessionActivity
import com.alibaba.alimeeting.uisdk.MeetingSessionViewModel
import com.alibaba.alimeeting.uisdk.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A host app's part, run under Robolectric: joins the meeting given by -Dexample.* properties and
 * prints what the meeting screen shows once joined. Left out of the test run; see the README.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostApp {

    /**
     * Reads -Dexample.<name> and falls back to default when it is unset. For example,
     * property("token", "example-token") gives "example-token" unless -Dexample.token is passed.
     */
    private fun property(name: String, default: String) = System.getProperty("example.$name", default)

    @Test
    fun joinAndPrint() {
        // The same code serves as the meeting code, as the detail's code and in the default
        // meeting UUID, for example meeting-100200300.
        val code = property("meetingCode", "100200300")
        // rateLink has no default: without -Dexample.rateLink it is null.
        val config = AliMeetingJoinConfig.Builder()
            .userId(property("userId", "host-user"))
            .meetingCode(code)
            .meetingDetailConfig(property("appId", "example-app"), property("token", "example-token"),
                property("domain", "meeting.example"), code, property("meetingUUID", "meeting-$code"),
                property("memberUUID", "member-1"), System.getProperty("example.rateLink"))
            .builder()
        val app = RuntimeEnvironment.getApplication()
        // The device's answer to the permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

        AliMeetingUIManager.joinMeeting(app, config)

        val activity = Robolectric.buildActivity(MeetingSessionActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        // The view model is scoped to this activity, so the state read below belongs to that
        // screen.
        val viewModel = ViewModelProviders.of(activity).get(MeetingSessionViewModel::class.java)
        // The main looper runs as on a device until the meeting is joined, refused or closed.
        for (step in 1..100) {
            // The outcome is checked before each pass, so a join reported during setup ends the
            // loop at once. After 100 passes with no outcome the loop just stops, and the check
            // below prints "screen closed" when no error was set.
            if (viewModel.meetingJoined().value == true || viewModel.meetingError().value != null || activity.isFinishing) break
            // An empty post gives idle handlers a message to follow, as in the shared idle()
            // helper.
            Handler(Looper.getMainLooper()).post {}
            // idle() runs only what is due now and does not move the clock, so work posted with a
            // delay does not run in these passes.
            shadowOf(Looper.getMainLooper()).idle()
        }
        if (viewModel.meetingJoined().value != true) {
            println("not joined: ${viewModel.meetingError().value ?: "screen closed"}")
            return
        }

        fun text(id: Int) = activity.findViewById<TextView>(id).text
        println("meeting code: ${text(R.id.tvMeetingCode)}")
        println("elapsed time: ${text(R.id.tvElapsedTime)}")
        println("main speaker: ${text(R.id.txtMainSpeakerName)}")
        println("buttons: ${text(R.id.tvAudio)} | ${text(R.id.tvVideo)}")
        // If the list value is null, no participant lines are printed.
        viewModel.stagingList.value.orEmpty().forEach {
            println("participant: ${it.getWarpedName(activity)} audio=${if (it.isAudioOn) "on" else "off"} " +
                    "video=${if (it.isVideoOn) "on" else "off"}")
        }
    }
}
