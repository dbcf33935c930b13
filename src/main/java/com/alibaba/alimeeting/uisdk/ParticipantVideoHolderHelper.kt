/*
 * Ties a video container ViewGroup to one Participant, using the container's tag as the record of
 * the current binding. Callers compare with isParticipantChanged, release the old binding, then
 * bind the new participant. Binding creates a texture render view, attaches it only to an empty
 * container, and registers it with the participant. Releasing unregisters and releases the
 * container's single render view, empties the container and clears the tag.
 */
package com.alibaba.alimeeting.uisdk

import android.view.View
import android.view.ViewGroup

import com.alibaba.alimeeting.uisdk.model.Participant
import com.aliwork.meeting.api.render.AMSDKEglBase
import com.aliwork.meeting.api.render.AMSDKScalingType
import com.aliwork.meeting.api.render.AMSDKTextureRenderView

/**
 * 封装视频 Holder 的操作逻辑
 */
internal object ParticipantVideoHolderHelper {

    /**
     * Uses != on the tag, so a null tag with a null participant reports no change.
     */
    fun ViewGroup.isParticipantChanged(newParticipant: Participant?): Boolean {
        return tag != newParticipant
    }

    /**
     * Cleanup runs only when the tag holds a Participant. The tag is cleared in every case.
     */
    fun ViewGroup.releaseBoundParticipant() {

        val existingParticipant = tag as? Participant
        if (existingParticipant != null) {
            val existingRenderView = getExistingRenderView()
            // The view passed here is null unless the container has exactly one child that is a
            // render view.
            existingParticipant.removeRenderView(existingRenderView)

            existingRenderView?.release()
            removeAllViews()
        }

        tag = null
    }

    /**
     * A null participant still gets a render view attached but leaves the tag unset, so a later
     * release skips cleanup.
     */
    fun ViewGroup.bindParticipant(participant: Participant?, eglBase: AMSDKEglBase) {
        val renderView = createRenderView(eglBase)
        safeInflate(renderView, this)
        if (participant != null) {
            participant.addRenderView(renderView)
            // 更新 Participant
            tag = participant
        }
    }

    private fun ViewGroup.getExistingRenderView(): AMSDKTextureRenderView? {
        // Only a container with exactly one child is treated as holding a render view.
        val existingVideoView = if (childCount == 1) getChildAt(0) else null
        return existingVideoView as? AMSDKTextureRenderView
    }

    private fun createRenderView(eglBase: AMSDKEglBase): AMSDKTextureRenderView {
        // The !! means AliMeetingUIManager.appContext must be set before any binding.
        return AMSDKTextureRenderView(AliMeetingUIManager.appContext!!).apply {
            init(eglBase)
            setMirror(true)
            setScalingType(
                AMSDKScalingType.SCALE_ASPECT_FILL,
                AMSDKScalingType.SCALE_ASPECT_FIT
            )
        }
    }

    private fun safeInflate(renderView: AMSDKTextureRenderView, inflationTarget: ViewGroup) {
        // 仅在容器为空时添加渲染视图
        if (inflationTarget.childCount == 0) {
            // Every attached render view gets the same fixed id.
            renderView.id = R.id.meeting_light_texture_view
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            inflationTarget.addView(renderView, layoutParams)
            renderView.visibility = View.VISIBLE
        }
    }
}
