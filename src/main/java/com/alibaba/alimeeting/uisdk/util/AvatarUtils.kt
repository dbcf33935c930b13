/*
 * Shows a participant's avatar, preferring the UI controller's loader and falling back to
 * BitmapUtil's round avatar.
 */
package com.alibaba.alimeeting.uisdk.util

import android.content.Context
import android.widget.ImageView
import com.alibaba.alimeeting.uisdk.AliMeetingUIManager
import com.alibaba.alimeeting.uisdk.model.Participant

fun loadAvatar(imageView: ImageView, participant: Participant, context: Context) {
    // A missing controller or a false return both count as not loaded.
    val load = AliMeetingUIManager.getUiController()?.loadAvatar(imageView, participant.avatarUrl, participant.userId, participant.name)
            ?: false
    if (!load) {
        BitmapUtil.loadRoundAvatar(participant.avatarUrl, imageView, context)
    }
}
