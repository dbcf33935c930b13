/*
 * Wraps an SDK meeting client by delegation, so that it can act as a participant snapshot taken
 * when the wrapper is built. Audio and video state are copied at that moment. Name, detail and
 * avatar come from the extra data when userProvidedUserInfo is set, and from client attributes
 * otherwise. PropertyChange compares two such snapshots to report which properties differ.
 * Equality and hashing go by uuid, and ordering goes by join time.
 */
package com.alibaba.alimeeting.uisdk.model

import android.content.Context
import com.alibaba.alimeeting.uisdk.AliMeetingUserInfo
import com.alibaba.alimeeting.uisdk.R
import com.aliwork.meeting.api.member.AMSDKMeetingClient

class Participant(val client: AMSDKMeetingClient, val userProvidedUserInfo: Boolean = false) : AMSDKMeetingClient by client, Comparable<Participant> {
    enum class ChangeableProperty {
        IS_AUDIO_ON, IS_VIDEO_ON, USER_INFO
    }

    /**
     * Holds a before snapshot and an after snapshot of one participant; the change set is worked
     * out only when asked for.
     */
    class PropertyChange(private val old: Participant, val new: Participant) {
        /**
         * Keeps the first old snapshot and takes the newest new one: A→B merged with B→C gives
         * A→C, so a toggle that returns to its start reports no change.
         */
        fun mergeNext(nextChange: PropertyChange): PropertyChange {
            return PropertyChange(old, nextChange.new)
        }

        fun calculateChangeSet(): Set<ChangeableProperty> {
            // The LinkedHashSet keeps the order audio, video, user info for whichever entries are
            // added.
            return LinkedHashSet<ChangeableProperty>().also {
                if (old.isAudioOn() != new.isAudioOn()) {
                    it.add(ChangeableProperty.IS_AUDIO_ON)
                }
                if (old.isVideoOn() != new.isVideoOn()) {
                    it.add(ChangeableProperty.IS_VIDEO_ON)
                }
                // Any difference in name, detail or avatar counts as one USER_INFO change.
                if (old.getName() != new.getName() || old.getDetail() != new.getDetail() || old.getAvatarUrl() != new.getAvatarUrl()) {
                    it.add(ChangeableProperty.USER_INFO)
                }
            }
        }
    }

    /**
     * Uses a localized placeholder when the name is null, and returns null when the context is
     * also null.
     */
    fun getWarpedName(context: Context?): String? {
        return getName()
                ?: context?.getString(R.string.meeting_participant)
    }

    override fun getName(): String? {
        // With userProvidedUserInfo set, the result is null if the extra data is not an
        // AliMeetingUserInfo.
        return if (userProvidedUserInfo) (getExtraData() as? AliMeetingUserInfo)?.displayName else client.getName()
    }

    fun getDetail(): String? {
        return if (userProvidedUserInfo) (getExtraData() as? AliMeetingUserInfo)?.detail else assembleInfoText()
    }

    private fun assembleInfoText(): String {
        val dept = getAttribute("deptName") ?: ""

        val job = getAttribute("jobDesc") ?: ""

        val group = getAttribute("groupName") ?: ""

        // dept "Sales" and job "Lead" give "Sales - Lead"; "Sales" with a blank job gives "Sales";
        // both blank gives the group name, which may be "".
        return if (dept.isBlank() && job.isBlank()) {
            group
        } else if (dept.isNotBlank() && job.isNotBlank()) {
            "$dept - $job"
        } else if (dept.isNotBlank()) {
            dept
        } else {
            job
        }
    }

    fun getAvatarUrl(): String? {
        return if (userProvidedUserInfo) (getExtraData() as? AliMeetingUserInfo)?.avatarUrl else getAttribute("avatarUrl")
    }

    override fun compareTo(other: Participant): Int {
        return getJoinTime().compareTo(other.getJoinTime())
    }

    /**
     * Matches any AMSDKMeetingClient with the same uuid, not only another Participant.
     */
    override fun equals(other: Any?): Boolean {
        return other is AMSDKMeetingClient && other.getUuid() == this.getUuid()
    }

    override fun hashCode(): Int {
        return getUuid().hashCode()
    }

    // 当前音频状态
    private val isAudioOn = client.isAudioOn()
    // 当前视频状态
    private val isVideoOn = client.isVideoOn()

    /**
     * Returns the value captured at construction rather than the live client state, which lets
     * calculateChangeSet see a difference between two wrappers of the same client.
     */
    override fun isAudioOn(): Boolean {
        return isAudioOn
    }

    override fun isVideoOn(): Boolean {
        return isVideoOn
    }
}
