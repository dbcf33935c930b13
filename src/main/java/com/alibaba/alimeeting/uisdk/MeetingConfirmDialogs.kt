/*
 * Confirmation dialogs for hanging up and leaving. Each acts only when the positive button is
 * pressed: it calls the view model, and after the local user leaves or ends the meeting it opens
 * the rating page. The rating page needs both a meetingDetailConfig and a rateLink on the join
 * config; if either is null nothing opens.
 */
package com.alibaba.alimeeting.uisdk

import android.support.v4.app.FragmentActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.alimeeting.uisdk.model.Participant

fun showHangupConfirm(participant: Participant, viewModel: MeetingSessionViewModel, activity: FragmentActivity) {
    MaterialDialog.Builder(activity)
            .content(activity.getString(R.string.meeting_hangup_others_content, participant.getWarpedName(activity)))
            .positiveText(R.string.meeting_common_ok)
            .negativeText(R.string.meeting_common_cancel)
            .onPositive { _, _ ->
                if (participant.isPublisher) {
                    viewModel.leaveMeeting()
                    startRatingPage(viewModel, activity)
                } else {
                    viewModel.removeParticipant(participant)
                }
            }
            .build()
            .show()
}

fun showLeaveConfirm(hangupAll: Boolean, viewModel: MeetingSessionViewModel, activity: FragmentActivity) {
    val dialogBuilder = MaterialDialog.Builder(activity)

    if (hangupAll) {
        dialogBuilder.content(activity.getString(R.string.meeting_finish_confirm_content))
                .title(activity.getString(R.string.meeting_finish_confirm_title))
    } else {
        dialogBuilder.content(activity.getString(R.string.meeting_leave_confirm_content))
                .title(activity.getString(R.string.meeting_leave_confirm_title))
    }

    dialogBuilder.positiveText(R.string.meeting_common_ok)
            .negativeText(R.string.meeting_common_cancel)
            .onPositive { _, _ ->
                if (hangupAll) {
                    viewModel.finishMeeting()
                } else {
                    viewModel.leaveMeeting()
                }
                // Runs after either finishMeeting or leaveMeeting, so both ways out can lead to
                // rating.
                startRatingPage(viewModel, activity)
            }.build().show()
}

fun startRatingPage(viewModel: MeetingSessionViewModel, activity: FragmentActivity) {
    viewModel.joinMeetingConfig.meetingDetailConfig?.let {
        it.rateLink?.let { url ->
            RatingActivity.launch(activity, url)
        }
    }
}
