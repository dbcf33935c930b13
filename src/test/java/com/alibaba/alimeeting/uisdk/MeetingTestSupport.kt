package com.alibaba.alimeeting.uisdk

import android.Manifest
import android.app.Application
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.arch.lifecycle.ViewModelProviders
import android.widget.TextView
import com.aliwork.meeting.api.member.AMSDKMeetingClientImpl
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** What a host app does: grant the two permissions, join, and start the screen joinMeeting launched. */
fun app(): Application = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun config(code: String = "123456789", token: String = "token", rateLink: String? = null): AliMeetingJoinConfig.Builder =
    AliMeetingJoinConfig.Builder().userId("user-1").meetingCode(code)
        .meetingDetailConfig("app", token, "meeting.example", code, "uuid-$code", "member-1", rateLink)

fun launch(config: AliMeetingJoinConfig, grant: Boolean = true): ActivityController<MeetingSessionActivity> {
    if (grant) shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    AliMeetingUIManager.joinMeeting(app(), config)
    val controller = Robolectric.buildActivity(MeetingSessionActivity::class.java, shadowOf(app()).nextStartedActivity).setup()
    idle()
    return controller
}

fun FragmentActivity.viewModel(): MeetingSessionViewModel =
    ViewModelProviders.of(this).get(MeetingSessionViewModel::class.java)

fun FragmentActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** A remote participant, as the server reports it. */
fun MeetingSessionViewModel.remote(uuid: String, name: String?, userId: String? = uuid): AMSDKMeetingClientImpl =
    AMSDKMeetingClientImpl(this, uuid, userId, name)
